/*
 * Pages through related-curation images, one page per RelatedCurationDTO. instantiateItem inflates
 * a page, sets its image or a fallback, attaches it, and sends taps to the optional
 * OnCurationClickListener with that page's DTO. destroyItem detaches the view that serves as the
 * page key. release drops the context, listener and list once the pager is done.
 */
package com.cysario.fly.deal.product.productcontent;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.viewpager.widget.PagerAdapter;

import com.cysario.fly.app.image.ImageLoader;
import com.cysario.fly.app.utility.FlyTextUtils;
import com.cysario.fly.app.utility.LogUtils;
import com.cysario.fly.deal.product.productcontent.model.RelatedCurationDTO;
import com.teldebex.e7plife.R;

import java.util.ArrayList;

public class RelatedCurationPagerAdapter extends PagerAdapter {

    private Context context;
    private ArrayList<RelatedCurationDTO> relatedCurations;
    private OnCurationClickListener clickListener;

    public RelatedCurationPagerAdapter(Context context, ArrayList<RelatedCurationDTO> relatedCurations) {
        this.context = context;
        this.relatedCurations = relatedCurations;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View)object);
    }

    @Override
    public int getCount() {
        // A null list and an empty list both give zero pages.
        return (relatedCurations == null || relatedCurations.isEmpty())
            ? 0 : relatedCurations.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        if(position >= relatedCurations.size())
            return null;

        View view = View.inflate(context, R.layout.product_detail_imgpager_item, null);

        try {
            ImageView imageView =  view.findViewById(R.id.imgItem);

            // The lambda captures this page's position and looks the DTO up at tap time; a null
            // listener makes taps do nothing.
            imageView.setOnClickListener(v -> {
                if(clickListener != null) clickListener.onCurationClick(v, relatedCurations.get(position));
            });

            String ImgPath=relatedCurations.get(position).getToRelayPageImageUrl();

            // A null or empty image path shows product_img_404 directly. Otherwise the same
            // drawable serves as the loader's placeholder.
            if(FlyTextUtils.isNullOrEmpty(ImgPath))
                imageView.setImageResource(R.drawable.product_img_404);
            else new ImageLoader().loadUrlSimple(context, ImgPath, imageView,R.drawable.product_img_404, false);

            container.addView(view);

        } catch(Exception e) { LogUtils.logException(e); }

        return view;
    }

    @Override
    public boolean isViewFromObject(View arg0, Object arg1) {
        return arg0 == arg1;
    }

    public void release() {
        context = null;
        clickListener = null;
        // Clears the list object handed to the constructor, so a caller holding the same list sees
        // it emptied. An already empty list is left referenced; getCount reports zero afterwards
        // in both cases.
        if(relatedCurations != null && !relatedCurations.isEmpty()) {
            relatedCurations.clear();
            relatedCurations = null;
        }
    }

    public void setClickListener(OnCurationClickListener listener) {
        clickListener = listener;
    }

    public interface OnCurationClickListener {
        void onCurationClick(View v, RelatedCurationDTO curation);
    }
}
