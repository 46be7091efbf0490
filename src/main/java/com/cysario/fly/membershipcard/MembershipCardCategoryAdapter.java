/*
 * Binds membership card category items into a list with its header turned off; each row shows a
 * rounded image loaded from the item's default image path, plus the item's name. onCreateItem
 * sizes every row to the screen width and reads the corner radius and icon size that onBindItem
 * and the image callbacks later use, so those fields stay 0 until the first row is created. During
 * binding, a row's position is stored as its container's tag. The shared click listener reads that
 * tag back and passes the position and its item to the registered OnCategoryClickListener.
 */
package com.cysario.fly.membershipcard;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.cysario.fly.app.FlyApp;
import com.cysario.fly.app.image.BitmapCallback;
import com.cysario.fly.app.image.BitmapTransformation;
import com.cysario.fly.app.image.ImageLoader;
import com.cysario.fly.app.image.RoundRectDrawable;
import com.cysario.fly.app.utility.BitmapUtils;
import com.cysario.fly.app.utility.LogUtils;
import com.cysario.fly.home.widget.BaseListAdapter;
import com.cysario.fly.membershipcard.model.MembershipCardCategoryListDTO;
import com.teldebex.e7plife.R;

/**
 * 類別列表
 */
public class MembershipCardCategoryAdapter extends BaseListAdapter<MembershipCardCategoryListDTO, MembershipCardCategoryAdapter.CategoryViewHolder, MembershipCardCategoryAdapter.FooterViewHolder, MembershipCardCategoryAdapter.HeaderViewHolder> {

    /**
     * Built once from a bundled image on the first bind, then shared by every row while that row's
     * real image loads.
     */
    RoundRectDrawable placeholderDrawable;

    OnCategoryClickListener categoryClickListener;
    /**
     * Corner radius and icon size in pixels, filled from dimension resources in onCreateItem.
     */
    private int cardRadius = 0;
    private int iconWidth = 0;
    private int iconHeight = 0;

    /**
     * 類別列表的點擊事件
     */
    View.OnClickListener itemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The tag is the position set in onBindItem; setCategoryClickListener must have been
            // called before any click.
            int position = Integer.valueOf(v.getTag().toString());
            categoryClickListener.onCategoryClick(position, getItem(position));
        }
    };

    public MembershipCardCategoryAdapter() {
        // Rows are bound as items only; no header row is bound.
        setHasHeader(false);
    }

    @Override
    protected void onBindHeader(FooterViewHolder holder, int position) {

    }

    @Override
    protected void onBindFooter(HeaderViewHolder holder, int position) {
    }

    @Override
    protected void onBindItem(CategoryViewHolder holder, int position) {
        try {
            LogUtils.logDebug("onBindViewHolder position=[%d]", position);
            MembershipCardCategoryListDTO dto = getItem(position);

            // Image errors are caught here so that the name and the click tag below are still set.
            try {
                if (placeholderDrawable == null) {
                    Bitmap bitmap = BitmapFactory.decodeResource(holder.itemView.getResources(), R.drawable.img_norecommend);
                    placeholderDrawable = new RoundRectDrawable(bitmap);
                }
                holder.iconView.setImageDrawable(placeholderDrawable);

                BitmapTransformation bitmapTransformation = new BitmapTransformation() {
                    @Override
                    public Bitmap transform(Bitmap source, int targetWidth, int targetHeight) {
                        // Ignores the requested target size and scales to the icon size read in
                        // onCreateItem.
                        return BitmapUtils.scaleBitmap(source, iconWidth, iconHeight);
                    }
                };
                ImageLoader imageLoader = new ImageLoader();

                imageLoader.loadUrlTransformed(FlyApp.getInstance(), dto.getDefaultImagePath(), holder.iconView,bitmapTransformation, false, new BitmapCallback<String>() {
                    @Override
                    public void onBitmapLoaded(String key, Object target, Bitmap bitmap) {
                        // Only a non-null target is given the rounded drawable.
                        if(target != null) {
                            RoundRectDrawable roundRectDrawable = new RoundRectDrawable(bitmap);
                            roundRectDrawable.setBounds(0, 0, iconWidth, iconHeight);
                            roundRectDrawable.setScaleType(ImageView.ScaleType.CENTER_CROP);
                            roundRectDrawable.setCornerRadius(cardRadius);
                            ((ImageView)target).setImageDrawable(roundRectDrawable);
                        }
                    }
                },false);

            } catch (Exception e) {
                LogUtils.logException(e);
            }

            holder.nameView.setText(dto.getName());

            // Rebinding a recycled row overwrites this tag, so a click reports the row's current
            // position.
            holder.container.setTag(position);

        } catch (Exception e) {
            LogUtils.logException(e);
        }
    }

    @Override
    protected CategoryViewHolder onCreateItem(ViewGroup parent, int viewType) {
        LogUtils.logDebug("onCreateViewHolder type=[%d]", viewType);
        Context context = parent.getContext();
        CategoryViewHolder viewHolder = new CategoryViewHolder(
                View.inflate(parent.getContext(), R.layout.membershipcard_categorylist_item, null));

        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) viewHolder.container.getLayoutParams();
        if (params == null) {
            params = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        // Forces the row to the full screen width in pixels, whatever width the layout file gives.
        params.width = dm.widthPixels;
        viewHolder.container.setLayoutParams(params);
        viewHolder.container.setOnClickListener(itemClickListener);
        // Read again for each created row; each read returns the same resources, so the last read
        // simply overwrites the same values.
        cardRadius = context.getResources().getDimensionPixelSize(R.dimen.membershipcard_home_card_radius);
        iconWidth = context.getResources().getDimensionPixelSize(R.dimen.membershipcard_home_categorylist_icon_width);
        // Keeps a 3:2 aspect ratio; for example, a width of 150 px gives a height of 100 px.
        iconHeight = (int)((float)iconWidth / 1.5f);
        return viewHolder;
    }

    /**
     * 建立membershipcard_categorylist_item的ViewHolder
     */
    public static class CategoryViewHolder extends RecyclerView.ViewHolder {
        LinearLayout container;
        ImageView iconView;
        TextView nameView;
        /**
         * Holds the same view that is passed to the superclass constructor.
         */
        View itemView;

        public CategoryViewHolder(View itemView){
            super(itemView);

            this.itemView = itemView;
            container = (LinearLayout) itemView.findViewById(R.id.ll_membershipcard_category_item);
            iconView = (ImageView) itemView.findViewById(R.id.iv_membershipcard_category_item);
            nameView = (TextView) itemView.findViewById(R.id.tv_membershipcard_category_item);
        }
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


    /**
     * 類別列表的 點擊事件 介面
     */
    public interface OnCategoryClickListener {
        /**
         * position is the adapter position taken from the row tag, and categoryDTO is getItem of
         * that position.
         */
        void onCategoryClick(int position, MembershipCardCategoryListDTO categoryDTO);
    }

    public void setCategoryClickListener(OnCategoryClickListener categoryClickListener) {
        this.categoryClickListener = categoryClickListener;
    }
}
