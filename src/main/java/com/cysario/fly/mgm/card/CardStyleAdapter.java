/*
 * Lists card styles in a RecyclerView with a single selection. Each row shows a circular image and
 * a title, with the selected row at full opacity and the others at 0.3. A tap reads the row
 * position from the view's tag, stores it as the selection, rebinds every row and passes the
 * chosen style to the listener if one is set. selectedPosition starts at 0, so the first style
 * appears selected before any tap.
 */
package com.cysario.fly.mgm.card;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.cysario.fly.app.image.BitmapCallback;
import com.cysario.fly.app.image.CircleDrawable;
import com.cysario.fly.app.image.ImageLoader;
import com.cysario.fly.app.utility.LogUtils;
import com.cysario.fly.app.utility.ViewUtils;
import com.cysario.fly.home.widget.BaseListAdapter;
import com.cysario.fly.mgm.card.model.CardStyleDTO;
import com.teldebex.e7plife.R;

public class CardStyleAdapter extends BaseListAdapter<CardStyleDTO, CardStyleAdapter.CardStyleViewHolder, CardStyleAdapter.FooterViewHolder, CardStyleAdapter.HeaderViewHolder> {
    /**
     * One listener is shared by all rows. It relies on onBindItem having stored the row position
     * as the tag, and notifyDataSetChanged is what fades the previously selected row.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            try {
                CardStyleAdapter.this.selectedPosition = (Integer)view.getTag();
                CardStyleAdapter.this.notifyDataSetChanged();
                if (CardStyleAdapter.this.styleListener != null) {
                    CardStyleAdapter.this.styleListener.onStyleSelected(CardStyleAdapter.this.getItem(CardStyleAdapter.this.selectedPosition));
                }

            } catch (Exception e) {
                LogUtils.logException(e);
            }

        }
    };
    /**
     * Created on the first bind and reused for every row, so the placeholder is built only once
     * per adapter.
     */
    private Drawable loadingDrawable = null;
    private Resources resources;
    /**
     * Only the click listener changes it; getSelectedPosition reports it.
     */
    private int selectedPosition = 0;
    private OnStyleSelectedListener styleListener;

    public static class CardStyleViewHolder extends RecyclerView.ViewHolder {
        public RelativeLayout itemLayout;
        public ImageView styleImage;
        public TextView styleTitle;

        public CardStyleViewHolder(View view) {
            super(view);
            itemLayout = (RelativeLayout) ViewUtils.findViewCached(view, R.id.rl);
            styleImage = (ImageView) ViewUtils.findViewCached(view, R.id.iv_cardstyle_style);
            styleTitle = (TextView) ViewUtils.findViewCached(view, R.id.tv_cardstyle_title);
        }
    }

    public static class FooterViewHolder extends RecyclerView.ViewHolder {
        protected FooterViewHolder() {
            super(null);
        }
    }

    public static class HeaderViewHolder extends RecyclerView.ViewHolder {
        protected HeaderViewHolder() {
            super(null);
        }
    }

    public interface OnStyleSelectedListener {
        void onStyleSelected(CardStyleDTO cardStyleDTO);
    }

    public int getSelectedPosition() {
        return this.selectedPosition;
    }


    public void setStyleListener(OnStyleSelectedListener listener) {
        this.styleListener = listener;
    }

    public CardStyleAdapter(Resources resources) {
        this.resources = resources;
    }

    @Override
    protected void onBindFooter(HeaderViewHolder holder, int position) {

    }

    @Override
    protected void onBindHeader(FooterViewHolder holder, int position) {

    }

    @Override
    protected void onBindItem(CardStyleViewHolder holder, int position) {
        try {
            CardStyleDTO itemData = this.getItem(position);

            // Image loading has its own try, so a failure there still lets the title, opacity, tag
            // and click listener be set below.
            try {
                if (this.loadingDrawable == null) {
                    this.loadingDrawable = CircleDrawable.wrap(androidx.core.content.res.ResourcesCompat.getDrawable(this.resources, R.drawable.full_img_loading, null));
                }

                String imageUrl = itemData.getImagePic();

                new ImageLoader().loadUrlWithPlaceholderSimple(
                    holder.styleImage.getContext(),
                    imageUrl,
                    this.loadingDrawable,
                    holder.styleImage,
                    new BitmapCallback<String>() {
                        @Override
                        public void onBitmapLoaded(String url, Object tagObject, Bitmap bitmap) {
                            // tagObject is used as the ImageView to fill, and a null bitmap sets
                            // nothing. Catching Error as well covers failures such as running out
                            // of memory while building the circular drawable.
                            if (bitmap != null) {
                                try {
                                    ((ImageView) tagObject).setImageDrawable(new CircleDrawable(bitmap));
                                } catch (Exception | Error e) {
                                    LogUtils.logException(e);
                                }
                            }

                        }
                    },
                    false
                );
            } catch (Exception e) {
                LogUtils.logException(e);
            }

            holder.styleTitle.setText(itemData.getTitle());
            // Alpha mirrors the selection: 1.0 for the selected row and 0.3 for the rest. With
            // selectedPosition 2, only row 2 is fully opaque.
            holder.styleImage.setAlpha(this.selectedPosition == position ? 1.0F : 0.3F);
            holder.styleTitle.setAlpha(this.selectedPosition != position ? 0.3F : 1.0F);
            // The tag carries the position that the click listener reads back.
            holder.itemLayout.setTag(position);
            holder.itemLayout.setOnClickListener(this.clickListener);
        } catch (Exception e) {
            LogUtils.logException(e);
        }

    }

    @Override
    protected CardStyleViewHolder onCreateItem(ViewGroup parent, int viewType) {
        return new CardStyleViewHolder(View.inflate(parent.getContext(), R.layout.mgm_card_style_item, null));

    }
}
