/*
 * Shows the image header of a product detail: a swipeable image pager plus city, sold-status and
 * sold-out labels. Each constructor inflates product_image_info_view and looks up the four child
 * views. After that, setProductDetail copies one ProductDetailDTO into them. It can be called
 * again to rebind, since every branch sets the label visibility explicitly.
 */
package com.cysario.fly.deal.product.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cysario.fly.app.utility.FlyTextUtils;
import com.cysario.fly.deal.product.productcontent.model.ProductDetailDTO;
import com.teldebex.e7plife.R;

public class ProductImageInfoView extends RelativeLayout {
    private ProductImagePagerView imagePagerView;
    private TextView buyCounterText;
    private TextView categoryText;
    private TextView soldOutText;

    public ProductImageInfoView(Context context) {
        super(context);
        initViews(context);
    }

    public ProductImageInfoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public ProductImageInfoView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews(context);
    }

    private void initViews(Context context){
        inflate(context, R.layout.product_image_info_view,this);
        imagePagerView=(ProductImagePagerView)findViewById(R.id.imgPagerView);
        buyCounterText=(TextView)findViewById(R.id.txt_deal_content_buycounter);
        categoryText=(TextView)findViewById(R.id.txt_deal_content_category);
        soldOutText=(TextView)findViewById(R.id.tvSoldOut);
    }


    /**
     * Pushes the image paths to the pager first, then shows the pager's flag when the deal's
     * categories contain id 100401 or 3000. A missing or empty city hides the city label as
     * INVISIBLE, which keeps its space. A product that is not sold out hides the sold-out label as
     * GONE, which frees its space.
     */
    public void setProductDetail(ProductDetailDTO productDetailDTO){
        imagePagerView.setProductImages(productDetailDTO.getImagePaths());
        imagePagerView.setFlagShowing(productDetailDTO.getDealListInfo().getCategories().contains(100401) || productDetailDTO.getDealListInfo().getCategories().contains(3000));

        String cityName=productDetailDTO.getCityName();
        if(!FlyTextUtils.isNullOrEmpty(cityName)){
            categoryText.setText(cityName);
            categoryText.setVisibility(View.VISIBLE);
        }
        else{
            categoryText.setVisibility(View.INVISIBLE);
        }

        buyCounterText.setText(productDetailDTO.getDealListInfo().getSoldStatus());

        if(productDetailDTO.getDealListInfo().isSoldOut()) {
            soldOutText.setVisibility(View.VISIBLE);
        } else {
            soldOutText.setVisibility(View.GONE);
        }
    }

}
