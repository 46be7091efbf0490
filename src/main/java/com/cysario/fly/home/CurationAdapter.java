/*
 * Binds EventInfoDTO entries to curation_list_item_layout rows through BaseListAdapter, with the
 * header turned off and header and footer binding left empty. Each row shows one image, scaled to
 * the screen width, and an optional count label pinned to the right. The constructor that is
 * chosen fixes the geometry: the default uses a 640:320 image ratio with the label 65% of the way
 * down, and the list mode uses 375:133 with 9% padding. onBindItem stores each row's position as
 * the view tag, and the click handler set in onCreateItem reads that tag to pass the current item
 * to the listener.
 */
package com.cysario.fly.home;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.cysario.fly.app.image.ImageLoader;
import com.cysario.fly.app.utility.FlyTextUtils;
import com.cysario.fly.app.utility.LogUtils;
import com.cysario.fly.event.model.EventInfoDTO;
import com.cysario.fly.home.widget.BaseListAdapter;
import com.teldebex.e7plife.R;

public class CurationAdapter extends BaseListAdapter<EventInfoDTO, CurationAdapter.CurationViewHolder, CurationAdapter.HeaderViewHolder, CurationAdapter.FooterViewHolder> {

    /**
     * True only when the two-argument constructor is given true; it switches onCreateItem to
     * list-mode padding.
     */
    boolean adjustForList = false;

    public interface OnItemClickListener {
        void onItemClick(int position, EventInfoDTO dto);
    }

    OnItemClickListener itemClickListener;
    Context context;
    /**
     * Built lazily from the first holder created and then copied for each later count label.
     */
    RelativeLayout.LayoutParams countLayoutParams;

    public CurationAdapter(Context context) {
        super();
        setHasHeader(false);
        this.context = context;
        // Scales a 640:320 design to the screen. With widthPixels 1080, imageHeight is
        // 1080/640*320 = 540 and topOffset is (int)(540*0.65) = 351.
        imageHeight = (int) ((context.getResources().getDisplayMetrics().widthPixels / 640F) * 320);
        topOffset = (int) (imageHeight * 0.65);
    }

    public CurationAdapter(Context context, boolean _adjustForList) {
        super();
        setHasHeader(false);
        this.context = context;
        this.adjustForList = _adjustForList;
        // Scales a 375:133 design. With widthPixels 1080, imageHeight is (int)383.04 = 383 and
        // topOffset is (int)34.47 = 34.
        imageHeight = (int) ((context.getResources().getDisplayMetrics().widthPixels / 375F) * 133);
        topOffset = (int) (imageHeight * 0.09);
    }

    @Override
    protected void onBindHeader(HeaderViewHolder holder, int position) {

    }

    @Override
    protected void onBindFooter(FooterViewHolder holder, int position) {

    }

    @Override
    protected void onBindItem(CurationViewHolder holder, int position) {
        try {
            EventInfoDTO dto = getItem(position);
            // A total count of -1 means there is no count to show; EventInfoListActivity sets it
            // for the items it builds from intent extras.
            if (dto.getTotalCount() == -1) {
                holder.countText.setVisibility(View.GONE);
            } else {
                holder.countText.setVisibility(View.VISIBLE);
                holder.countText.setText(holder.countText.getResources().getString(R.string.product_theme_count_format, dto.getTotalCount()));
            }
            // Prefer the banner image, then the content image, then the relay image
            if (!FlyTextUtils.isNullOrEmpty(dto.getBannerImageUrl())) {
                new ImageLoader().loadUrlSimple(context, dto.getBannerImageUrl(), holder.thumbnailImage,
                        R.drawable.full_img_loading, false);
            } else if (FlyTextUtils.isNullOrEmpty(dto.getContentImageUrl())) {
                new ImageLoader().loadUrlSimple(context, dto.getRelayImageUrl(), holder.thumbnailImage,
                        R.drawable.full_img_loading, false);
            } else {
                new ImageLoader().loadUrlSimple(context, dto.getContentImageUrl(), holder.thumbnailImage,
                        R.drawable.full_img_loading, false);
            }

            // Set on each bind, so a recycled view reports the position it now shows rather than
            // the one it was created for.
            holder.itemView.setTag(position);
        } catch (Exception ex) {
            // A failure here is only logged, and the row may be left partly bound.
            LogUtils.logException(ex);
        }
    }

    private int imageHeight = 0;
    private int topOffset = 0;


    @Override
    protected CurationViewHolder onCreateItem(ViewGroup parent, int viewType) {
        LogUtils.logDebug("onCreateViewHolder type=[%d] bAdjustForList=" + adjustForList + ", top=" + Math.round(imageHeight * 0.09f), viewType);
        Context context = parent.getContext();
        // Inflated without a parent, so the layout_ attributes on the root of the XML are not
        // applied.
        View v = View.inflate(context, R.layout.curation_list_item_layout, null);

        CurationViewHolder holder = new CurationViewHolder(v);

        // The cast requires the thumbnail's parent in the layout to be a RelativeLayout.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)
                holder.thumbnailImage.getLayoutParams();

        // Only the height is forced; the width comes from the layout.
        params.height = imageHeight;
        holder.thumbnailImage.setLayoutParams(params);
        int top = 0;

        if (this.adjustForList) {
            // In list mode both the container's top padding and the image's top and bottom padding
            // are 9% of the image height; with imageHeight 383 that is round(34.47) = 34 pixels.
            top = Math.round(imageHeight * 0.09f);
            holder.thumbnailImage.setPadding(0, Math.round(imageHeight * 0.09f), 0,
                    Math.round(imageHeight * 0.09f));
        }

        // Written in both modes, so the default mode sets the container's top padding to 0.
        holder.rootView.findViewById(R.id.rl_curation_inster).setPadding(0, top, 0, 0);
        // Built once and copied for every holder's count label. topOffset is fixed at construction,
        // so one adapter never mixes offsets.
        if (countLayoutParams == null) {
            // Measures with unspecified specs; the measured height is used only in the debug log.
            holder.thumbnailImage.measure(0, 0);
            LogUtils.logDebug("" + holder.thumbnailImage.getMeasuredHeight());
            countLayoutParams = new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            countLayoutParams.setMargins(0, topOffset, 0, 0);

            countLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        }

        // Each label gets its own copy, so a later change to one label's params does not move the
        // others.
        holder.countText.setLayoutParams(new RelativeLayout.LayoutParams(countLayoutParams));


        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tag holds the Integer set in onBindItem; a view clicked before its first
                // bind would have no tag.
                int position = Integer.valueOf(v.getTag().toString());
                if (itemClickListener != null) {
                    itemClickListener.onItemClick(position, getItem(position));
                }
            }
        });

        return holder;
    }

    public void setItemClickListener(OnItemClickListener value) {
        this.itemClickListener = value;
    }

    public static class HeaderViewHolder extends RecyclerView.ViewHolder {

        protected HeaderViewHolder() {
            super(null);
        }
    }

    public static class FooterViewHolder extends RecyclerView.ViewHolder {

        protected FooterViewHolder() {
            super(null);
        }
    }

    public static class CurationViewHolder extends RecyclerView.ViewHolder {
        ImageView thumbnailImage;
        TextView countText;
        View rootView;

        /**
         * Looks up the count label and the image once per holder, so binding does not repeat
         * findViewById.
         */
        public CurationViewHolder(View v) {
            super(v);
            this.rootView = v;
            countText = (TextView) v.findViewById(R.id.txt_curation_inster_count);
            thumbnailImage = (ImageView) v.findViewById(R.id.img_curation_inster_img);
        }
    }
}
