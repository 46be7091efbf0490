package com.cysario.fly.deal.product.productcontent;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;

/**
 * Pages are built once from the deal: Overview always first, then Detail, Store and
 * UserRightsAndBenefits in that fixed order, each only when it has content.
 */
public class ProductContentPagerAdapter extends FragmentPagerAdapter {

	enum ProductContent
	{
		Overview,
		Detail,
		Store,
		UserRightsAndBenefits
	}
		
	private ArrayList<ProductContent> contents;
	
	private ProductDetailDTO productDetail;
	
	public ProductContentPagerAdapter(FragmentManager fm, ProductDetailDTO productDetail) {
		super(fm);
		this.productDetail = productDetail;
		
		contents = new ArrayList<ProductContentPagerAdapter.ProductContent>();
		contents.add(ProductContentPagerAdapter.ProductContent.Overview);
		
		
		// The DTO getters return "" or an empty list instead of null, so these checks need no null
		// guard.
		if (!productDetail.getDescription().isEmpty()) {
			contents.add(ProductContentPagerAdapter.ProductContent.Detail);
        }
                    
                    
        if (productDetail.getStores().size() > 0) {
        	contents.add(ProductContentPagerAdapter.ProductContent.Store);
        }

        if (!productDetail.getIntroduction().isEmpty()) {        
        	contents.add(ProductContentPagerAdapter.ProductContent.UserRightsAndBenefits);
        }

	}

	@Override
	public Fragment getItem(int i) {
		Fragment fragment = new Fragment();
		
		// Position maps straight into contents, so i must be below getCount().
		ProductContent content = contents.get(i);
		switch (content) {
		case Overview:
			fragment = ProductOverviewFragment.newInstance(productDetail);
			break;
		case Detail:
			fragment = ProductWebDescriptionFragment.newInstance(productDetail);
			break;
		case Store:
			fragment = ProductStoreFragment.newInstance(productDetail);
			break;
		case UserRightsAndBenefits:
			fragment = UserRightsAndBenefitsFragment.newInstance(productDetail);
			break;
		default:
			break;

		}
		
		return fragment;
	}

	@Override
	public int getCount() {
		return contents.size();
	}


}
