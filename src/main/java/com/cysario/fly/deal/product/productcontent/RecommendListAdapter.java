/*
 * Supplies cards for a RecyclerView of ProductHistoryItem entries, using the same card layout as
 * the product list. The constructor computes one card width from the screen width and spacing.
 * onCreateViewHolder picks a themed inflater by view type. onBindViewHolder hands each item to
 * RecommendViewHolder.bind, which fills the card and reports taps through the optional
 * RecommendPositionListener.
 */
package com.cysario.fly.deal.product.productcontent;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Point;
import android.util.DisplayMetrics;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.cysario.fly.app.image.ImageLoader;
import com.cysario.fly.app.image.SquareImageView;
import com.cysario.fly.app.utility.ViewUtils;
import com.cysario.fly.deal.BehaviorTypeEnum;
import com.cysario.fly.history.product.ProductHistoryItem;
import com.teldebex.e7plife.R;

import java.util.List;

public class RecommendListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    private Point screenSize;
    private List<ProductHistoryItem> items;
    private int spacing;
    private RecommendPositionListener positionListener;
    private int viewTypeNormal = 1;
    private int viewTypePiin = 2;
    /**
     * Card width in pixels, fixed at construction and not recomputed if the display metrics change
     * later.
     */
    private int itemWidth = 0;

    public RecommendListAdapter(Context context, List<ProductHistoryItem> items) {
        this.context = context;
        this.items = items;

        screenSize = new Point();
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        screenSize.x = dm.widthPixels;
        screenSize.y = dm.heightPixels;
        spacing = (int)(context.getResources().getDimension(R.dimen.space12));

        // Computed in float, then truncated. For a width of 1081 px and spacing of 36 px, 540.5 -
        // 108 = 432.5 becomes 432.
        itemWidth = (int)((dm.widthPixels / 2f) - spacing*3);
    }


    private LayoutInflater createThemedInflater (Context context, int layoutTheme) {
        ContextThemeWrapper themeWrapper = new ContextThemeWrapper(context, layoutTheme);
        return LayoutInflater.from(context).cloneInContext(themeWrapper);
    }

    @NonNull
    @Override
    public RecommendViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater layoutInflater = null;

        // Items whose behavior type is Piin get viewTypePiin and the Piin theme; all others get
        // the base theme.
        if(viewType == viewTypePiin)
            layoutInflater = createThemedInflater(context, R.style.AppPiinTheme);
        else
            layoutInflater = createThemedInflater(context, R.style.AppBaseTheme);

        View view = layoutInflater.inflate(R.layout.product_recommend_item_view, parent, false);

        // The cast holds because inflating against parent gives the view
        // RecyclerView.LayoutParams.
        ViewGroup.MarginLayoutParams params = (RecyclerView.LayoutParams)view.getLayoutParams();

        int half = screenSize.x / 2;
        params.width = itemWidth;
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;

        view.setLayoutParams(params);

        return new RecommendViewHolder(view);
    }

    public void setPositionListener(RecommendPositionListener positionListener) {
        this.positionListener = positionListener;
    }

    @Override
    public int getItemCount() {
        // A null list gives zero items; positions index the list directly.
        return items == null ? 0 : items.size();
    }

    @Override
    public int getItemViewType(int position) {
        if(items.get(position).getBehaviorType()== BehaviorTypeEnum.Piin.getTypeId()) {
            return viewTypePiin;
        } else
            return viewTypeNormal;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        ((RecommendViewHolder)holder).bind(position, items.get(position));
    }

    /**
     * Receives the adapter position of a tapped card.
     */
    public interface RecommendPositionListener {
        void onItemClick(int pos);
    }

    class RecommendViewHolder extends RecyclerView.ViewHolder {

        SquareImageView productImage;
        TextView nameView;
        TextView discountView;
        TextView priceView;
        TextView priceAboveView;
        TextView originalPriceView;
        RelativeLayout soldOutLayout;
        View discountGroup;
        TextView discountPriceView;

        /**
         * Set on each bind and read when the card is tapped, so a recycled holder reports the row
         * it currently shows.
         */
        int position;

        public RecommendViewHolder(View itemView) {
            super(itemView);

            findViewById(itemView);
        }

        private void findViewById(View itemView) {

            RelativeLayout rvlProductImgContainer = (RelativeLayout) ViewUtils.findViewCached(itemView, R.id.rl_img);

            productImage = (SquareImageView) ViewUtils.findViewCached(itemView, R.id.ivProductImg);
            nameView = (TextView) ViewUtils.findViewCached(itemView, R.id.tvProductName);
            discountView = (TextView) ViewUtils.findViewCached(itemView, R.id.tvDiscount);
            priceView = (TextView) ViewUtils.findViewCached(itemView, R.id.tvPrice);
            priceAboveView = (TextView) ViewUtils.findViewCached(itemView, R.id.tvPriceAbove);
            originalPriceView = (TextView) ViewUtils.findViewCached(itemView, R.id.tvOriPrice);

            // Strike-through is applied once per holder and kept across binds.
            originalPriceView.setPaintFlags(originalPriceView.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);

            soldOutLayout = (RelativeLayout) ViewUtils.findViewCached(itemView, R.id.rlvSoldout);

            discountGroup = ViewUtils.findViewCached(itemView, R.id.llDiscountGroup);
            discountPriceView = (TextView) ViewUtils.findViewCached(itemView, R.id.tvDiscountPrice);
        }

        public void bind(int position, ProductHistoryItem item) {
            this.position = position;

            // Each bind replaces the listener; with no RecommendPositionListener set, taps do
            // nothing.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(positionListener != null)
                        positionListener.onItemClick(RecommendViewHolder.this.position);
                }
            });

            new ImageLoader().loadUrlSimple(context, item.getImagePath(),
                    productImage, R.drawable.full_img_loading,false);
            nameView.setText(item.getDealName());
            // The discount string is followed by the symbol_after_discount string.
            discountView.setText(item.getDiscountString()+context.getResources().getString(R.string.symbol_after_discount));
            priceView.setText(Integer.toString(item.getPrice()));
            originalPriceView.setText(Integer.toString(item.getOriginalPrice()));
            priceAboveView.setVisibility(item.isMultiDeal() ? View.VISIBLE : View.GONE);
            // The sold-out overlay is always hidden for these items.
            soldOutLayout.setVisibility(View.GONE);

            // A positive discount price shows the discount group with the value cast to int, and
            // colours the regular price black333. Otherwise the group is INVISIBLE, keeping its
            // space, and the price is red.
            if(item.getDiscountPrice() > 0) {
                discountGroup.setVisibility(View.VISIBLE);
                discountPriceView.setText(Integer.toString((int)item.getDiscountPrice()));

                priceView.setTextColor(context.getResources().getColor(R.color.black333));
            } else {
                discountGroup.setVisibility(View.INVISIBLE);
                priceView.setTextColor(context.getResources().getColor(R.color.red));
            }
        }
    }
}
