/*
 * Binds recommended membership cards into a RecyclerView. onCreateItem sizes each card image from
 * the screen width. onBindItem either builds a rounded drawable from the card's color, icon and
 * pattern images, or shows a shared placeholder while the seller thumbnail loads and is scaled and
 * rounded. Each item view carries its position as a tag, and one shared click listener forwards
 * that position and item to ItemClickListener. The header and footer holders are empty, and their
 * bind methods do nothing.
 */
package com.cysario.fly.membershipcard;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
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
import com.cysario.fly.app.image.RoundRectUrlDrawable;
import com.cysario.fly.app.utility.BitmapUtils;
import com.cysario.fly.app.utility.FlyTextUtils;
import com.cysario.fly.app.utility.LogUtils;
import com.cysario.fly.app.utility.ViewUtils;
import com.cysario.fly.home.widget.BaseListAdapter;
import com.cysario.fly.membershipcard.model.MembershipCardInfoDTO;
import com.teldebex.e7plife.R;

import java.util.HashMap;

public class MembershipCardRecommendAdapter extends
        BaseListAdapter<MembershipCardInfoDTO,
                MembershipCardRecommendAdapter.CardViewHolder,
                MembershipCardRecommendAdapter.FooterViewHolder,
                MembershipCardRecommendAdapter.HeaderViewHolder> {
    /**
     * These stay 0 until the first holder is created. They are then recomputed on every holder
     * creation and shared by all bindings and drawables.
     */
    private int cardWidth = 0;
    private int cardHeight = 0;
    private int cornerRadius = 0;
    private ItemClickListener itemClickListener;
    /**
     * One listener instance serves every item and reads the position tag that onBindItem sets. A
     * missing tag or an unset itemClickListener ends in a logged exception.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            try{
                int position = (int)view.getTag();
                itemClickListener.onItemClick(position, getItem(position));
            } catch (Exception ex) {
                LogUtils.logException(ex);
            }
        }
    };
    /**
     * Built once on the first bind with the card size of that moment, and then shared by every
     * card that has a seller thumbnail.
     */
    RoundRectDrawable placeholderDrawable;

    public static interface ItemClickListener {
        public void onItemClick(int position, MembershipCardInfoDTO item);
    }

    @Override
    protected CardViewHolder onCreateItem(ViewGroup parent, int viewType) {
        View itemView = View.inflate(parent.getContext(),
                R.layout.membershipcard_home_recommend_card_item, null);
        CardViewHolder holder = new CardViewHolder(itemView);
        Resources res = parent.getResources();

        cornerRadius = res.getDimensionPixelSize(R.dimen.membershipcard_home_card_radius);
        // With a 1080 px wide screen and a 24 px radius, the width is (1080 - 72) / 2.3 = 438 px
        // after truncation and the height is 438 / 1.5 = 292 px.
        cardWidth = (int) ((res.getDisplayMetrics().widthPixels - cornerRadius * 3) / 2.3f);
        cardHeight = (int) (cardWidth / 1.5f);

        // The cast requires the image view's parent to be a LinearLayout.
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) holder.image.getLayoutParams();
        params.width = cardWidth;
        params.height = cardHeight;
        holder.image.setLayoutParams(params);

        holder.itemView.setOnClickListener(clickListener);

        return holder;
    }

    @Override
    protected void onBindHeader(FooterViewHolder holder, int position) {
    }

    @Override
    protected void onBindItem(CardViewHolder holder, int position) {
        try {
            MembershipCardInfoDTO card = getItem(position);

            try {
                if(placeholderDrawable == null){
                    placeholderBitmap = BitmapFactory.decodeResource(holder.image.getResources(), R.drawable.drawable_rect_membershipcard_home_rcmd_ph);
                    placeholderDrawable = new RoundRectDrawable(placeholderBitmap);
                    placeholderDrawable.setBounds(0, 0, cardWidth, cardHeight);
                    placeholderDrawable.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    placeholderDrawable.setCornerRadius(cornerRadius);
                }
            } catch (Exception ex) {
                LogUtils.logException(ex);
            }

            try {
                Context context = holder.image.getContext();

                // Without a seller thumbnail, the card is drawn from its background color, icon
                // and pattern image instead.
                if (FlyTextUtils.isNullOrEmpty(card.getSellerFullCardThumbnailPath())) {
                    String imageCacheKey = buildCacheKey(card);
                    // The key comes from the color and the file names of both images, so cards
                    // that share these three values look up the same entry.
                    RoundRectUrlDrawable image = imageCache.get(imageCacheKey);
                    if (image == null) {
                        image = new RoundRectUrlDrawable(card.getBackgroundColor(), cardWidth, cardHeight, cornerRadius);
                        // The padding is a quarter of the card height on every side; for example,
                        // a 292 px card gets 73 px.
                        int padding = (int) (cardHeight / 4f);
                        image.setPadding(padding, padding, padding, padding);
                        image.setBounds(0,0,cardWidth,cardHeight);
                        image.loadImage(context, card.getIconImagePath());
                        image.loadPatternImage(context, card.getBackgroundImagePath());
                    }
                    holder.image.setImageDrawable(image);
                } else {
                    // The placeholder shows immediately, and the callback below replaces it once
                    // the thumbnail bitmap arrives.
                    holder.image.setImageDrawable(placeholderDrawable);
                    ImageLoader imageLoader = new ImageLoader();
                    BitmapTransformation bitmapTransformation = new BitmapTransformation() {
                        @Override
                        public Bitmap transform(Bitmap bitmap, int width, int height) {
                            // Ignores the requested size and scales to the card's own width and
                            // height.
                            return BitmapUtils.scaleBitmap(bitmap, cardWidth, cardHeight);
                        }
                    };
                    imageLoader.loadUrlTransformed(FlyApp.getInstance(), card.getSellerFullCardThumbnailPath(), holder.image, bitmapTransformation, false, new BitmapCallback<String>() {
                        @Override
                        public void onBitmapLoaded(String data, Object view, Bitmap bitmap) {
                            if (view != null) {
                                RoundRectDrawable drawable = new RoundRectDrawable(bitmap);
                                drawable.setBounds(0, 0, cardWidth, cardHeight);
                                drawable.setScaleType(ImageView.ScaleType.CENTER_CROP);
                                drawable.setCornerRadius(cornerRadius);
                                ImageView imageView = (ImageView) view;
                                imageView.setImageDrawable(drawable);
                            }
                        }
                    }, false);

                }
            } catch (Exception ex) {
                LogUtils.logException(ex);
            }

            holder.title.setText(card.getSellerName());
            if (FlyTextUtils.isNullOrEmpty(card.getOfferDescription())) {
                holder.subtitleOne.setVisibility(View.GONE);
            } else {
                holder.subtitleOne.setVisibility(View.VISIBLE);
                holder.subtitleOne.setText(card.getOfferDescription());
            }
            if (FlyTextUtils.isNullOrEmpty(card.getAvailiableService())) {
                holder.subtitleTwo.setVisibility(View.GONE);
            } else {
                holder.subtitleTwo.setVisibility(View.VISIBLE);
                holder.subtitleTwo.setText(card.getAvailiableService());
            }

            // The click listener reads this tag, so it must be set on every bind, because recycled
            // views change position.
            holder.itemView.setTag(position);
            holder.position = position;
        } catch (Exception ex) {
            LogUtils.logException(ex);
        }
    }

    @Override
    protected void onBindFooter(HeaderViewHolder holder, int position) {
    }

    public void setItemClickListener(ItemClickListener listener) {
        itemClickListener = listener;
    }

    /**
     * Finds the image and the three text views once per holder.
     */
    static public class CardViewHolder extends RecyclerView.ViewHolder {
        View itemView;
        ImageView image;
        TextView title;
        TextView subtitleOne;
        TextView subtitleTwo;
        public int position;

        public CardViewHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
            image = ViewUtils.findViewCached(itemView, R.id.iv_membershipcard_home_recommend_item);
            title = ViewUtils.findViewCached(itemView, R.id.tv_membershipcard_home_recommend_item_title);
            subtitleOne = ViewUtils.findViewCached(itemView, R.id.tv_membershipcard_home_recommend_item_subtitle1);
            subtitleTwo = ViewUtils.findViewCached(itemView, R.id.tv_membershipcard_home_recommend_item_subtitle2);
        }

    }


    static public class HeaderViewHolder extends RecyclerView.ViewHolder {
        protected HeaderViewHolder() {
            super(null);
        }
    }

    static public class FooterViewHolder extends RecyclerView.ViewHolder {
        protected FooterViewHolder() {
            super(null);
        }
    }

    /**
     * Example: color "#FF0000", icon "img/a/icon.png" and pattern "img/b/bg.png" give
     * "#FF0000icon.pngbg.png". The regular expression removes every segment that ends in a slash.
     */
    private String buildCacheKey(MembershipCardInfoDTO card) {
        return joinKeyParts(
                card.getBackgroundColor(),
                card.getIconImagePath(),
                card.getBackgroundImagePath()
        );
    }
    /**
     * Maps keys from buildCacheKey to composed card drawables; onBindItem checks it before
     * building a new one.
     */
    final HashMap<String, RoundRectUrlDrawable> imageCache = new HashMap<String, RoundRectUrlDrawable>();
    private String joinKeyParts(String color, String iconUrl, String bgUrl) {
        return color + iconUrl.replaceAll(".+?/", "") + bgUrl.replaceAll(".+?/", "");
    }
    /**
     * Decoded once, together with placeholderDrawable.
     */
    Bitmap placeholderBitmap = null;
}
