/*
 * Shows a swipeable series of images, one page per URL in the list given to the constructor. The
 * pager calls instantiateItem to inflate a page, start its image load and attach it, and uses the
 * returned view itself as the page key. It later passes that key back to destroyItem, which
 * detaches it.
 */
package com.cysario.fly.deal.product.productcontent;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.viewpager.widget.PagerAdapter;

import com.cysario.fly.app.image.ImageLoader;
import com.cysario.fly.app.utility.LogUtils;
import com.teldebex.e7plife.R;

import java.util.List;

public class ImageUrlPagerAdapter extends PagerAdapter {

    private Context context;
    private List<String> imageUrls;

    public ImageUrlPagerAdapter(Context context, List<String> imageUrls) {
        this.context = context;
        this.imageUrls = imageUrls;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View)object);
    }

    @Override
    public int getCount() {
        return imageUrls.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // A position past the end of the list yields no page rather than an index error.
        if(position >= imageUrls.size())
            return null;

        View view = View.inflate(context, R.layout.product_detail_imgpager_item, null);

        try {
            ImageView imageView =  view.findViewById(R.id.imgItem);

            // placeholder drawable resource id
            new ImageLoader().loadUrlSimple(context, imageUrls.get(position),
                    imageView, R.drawable.deal_img_loading, false);

            container.addView(view);
        } catch(Exception e) {
            // If binding fails, the error is logged and the inflated view is still returned,
            // possibly without having been added to the container.
            LogUtils.logException(e);
        }

        return view;
    }

    @Override
    public boolean isViewFromObject(View arg0, Object arg1) {
        return arg0 == arg1;
    }
}
