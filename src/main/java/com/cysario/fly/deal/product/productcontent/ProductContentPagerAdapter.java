/*
 * Builds the tab list for a product's content pager from one ProductDetailDTO and creates each
 * tab's fragment when the pager asks. The constructor fixes the tabs once: Overview always, then
 * Detail, Store and UserRightsAndBenefits only when the description, store list or introduction is
 * non-empty, in that order. getItem maps a pager position through that list to a fragment factory,
 * and getCount reports the list size. Positions therefore follow the filtered list, not the enum
 * ordinals.
 */
package com.cysario.fly.deal.product.productcontent;

import android.util.Base64;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.cysario.fly.oldprojectcode.PponStore;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.teldebex.e7plife.R;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

public class ProductContentPagerAdapter extends FragmentPagerAdapter {

	enum ProductContent
	{
		Overview,
		Detail,
		Store,
		UserRightsAndBenefits
	}
		
	/**
	 * Tabs in display order. The list is filled only in the constructor, so the pager's count
	 * stays fixed for the adapter's lifetime.
	 */
	private ArrayList<ProductContent> contents;
	
	private ProductDetailDTO productDetail;
	
	public ProductContentPagerAdapter(FragmentManager fm, ProductDetailDTO productDetail) {
		super(fm);
		this.productDetail = productDetail;
		
		contents = new ArrayList<ProductContentPagerAdapter.ProductContent>();
		contents.add(ProductContentPagerAdapter.ProductContent.Overview);
		
		
		// The getters turn null into an empty string or list, so isEmpty and size are enough here
		// and below without null checks.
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
		
		// i is a position in contents. For example, a product with no description or introduction
		// but one store gives [Overview, Store], so position 1 yields the store tab.
		ProductContent content = contents.get(i);
		switch (content) {
		case Overview:
			fragment = ProductOverviewFragment.newInstance(productDetail);
			break;
		case Detail:
			fragment = ProductWebDescriptionFragment.newInstance(productDetail);
			break;
		case Store:
			// The store tab reads the same store answer as its own PponStore type.
			ArrayList<PponStore> stores = new Gson().fromJson(new Gson().toJson(productDetail.getStores()),
					new TypeToken<ArrayList<PponStore>>() { }.getType());
			fragment = ProductStoreFragment.newInstance(stores, R.style.AppTheme);
			break;
		case UserRightsAndBenefits:
			// The rights text is shown in the fragment's web view as an inline page.
			fragment = UserRightsAndBenefitsFragment.newInstance("data:text/html;charset=utf-8;base64,"
					+ Base64.encodeToString(productDetail.getIntroduction().getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP),
					productDetail.getIntroductionTags(), R.style.AppTheme);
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
