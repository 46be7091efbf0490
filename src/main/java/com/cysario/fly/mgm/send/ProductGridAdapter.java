/*
 * Binds ProductDTO items into a grid of product cards, each with a square image sized to about
 * half the screen width. onCreateItem builds the cells and onBindItem fills them, storing each
 * item's position as the root view's tag. One shared click listener reads that tag back and passes
 * it to the ItemClickListener set from outside. Header and footer slots are typed, but nothing is
 * bound into them.
 */
package com.cysario.fly.mgm.send;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.cysario.fly.app.FlyApp;
import com.cysario.fly.app.image.ImageLoader;
import com.cysario.fly.app.image.SquareImageView;
import com.cysario.fly.app.utility.LogUtils;
import com.cysario.fly.app.utility.ViewUtils;
import com.cysario.fly.deal.product.model.ProductDTO;
import com.cysario.fly.home.widget.BaseListAdapter;
import com.teldebex.e7plife.R;

public class ProductGridAdapter extends BaseListAdapter<ProductDTO, ProductGridAdapter.ProductViewHolder, ProductGridAdapter.FooterViewHolder, ProductGridAdapter.HeaderViewHolder> {
    private ItemClickListener itemClickListener;

    @Override
    protected void onBindFooter(HeaderViewHolder holder, int position) {

    }

    @Override
    protected void onBindHeader(FooterViewHolder holder, int position) {
    }

    /**
     * Any exception while binding is logged, which can leave the cell partly bound instead of
     * crashing the list.
     */
    @Override
    protected void onBindItem(ProductViewHolder holder, int position) {
        try {
            ProductDTO product = getItem(position);
            Context context = FlyApp.getInstance();
            // The image load has its own catch, so a failed load still lets the text fields below
            // be filled.
            try {
                new ImageLoader().loadUrlSimple(context, product.getSquareImagePath(),
                        holder.productImage, R.drawable.full_img_loading, false);
            } catch (Exception ex) {
                LogUtils.logException(ex);
            }
            holder.nameText.setText(product.getName());
            holder.discountText.setText(product.getDiscount());
            // Inserts the display price into the deal_price string resource format.
            holder.priceText.setText(String.format(context.getResources().getString(R.string.deal_price), product.getDisplayPrice()));
            holder.originalPriceText.setText(String.valueOf(product.getOriginalPrice()));
            holder.priceAboveText.setVisibility(product.getIsMultiDeal() ? View.VISIBLE : View.GONE);
            holder.soldOutLayout.setVisibility(product.isSoldOut() ? View.VISIBLE : View.GONE);
            // The tag carries the position to tagClickListener; holder.position keeps the same
            // value for code holding the holder.
            holder.rootView.setTag(position);
            holder.position = position;
        } catch (Exception ex) {
            LogUtils.logException(ex);
        }
    }

    @Override
    protected ProductViewHolder onCreateItem(ViewGroup parent, int viewType) {
        // Inflated without a parent, so imageLayout's params come from its parent in the layout,
        // which must be a LinearLayout for the cast below to succeed.
        View rootView = View.inflate(parent.getContext(), R.layout.product_grid_item_view, null);
        ProductViewHolder holder = new ProductViewHolder(rootView);
        // The square image side is 90% of the screen width split in two; for example, a 1080 px
        // wide screen gives 1080 × 0.9 / 2 = 486 px.
        int imageWidth = (int) (parent.getResources().getDisplayMetrics().widthPixels * 0.9f / 2);
        LinearLayout.LayoutParams param = (LinearLayout.LayoutParams) holder.imageLayout.getLayoutParams();
        param.width = imageWidth;
        param.height = imageWidth;
        param.topMargin = parent.getResources().getDimensionPixelSize(R.dimen.order_space_8);
        holder.imageLayout.setLayoutParams(param);
        // One shared listener serves every cell and tells cells apart by the tag set at bind time.
        holder.rootView.setOnClickListener(tagClickListener);
        return holder;
    }

    /**
     * A missing tag or listener ends in a logged exception rather than a crash.
     */
    private View.OnClickListener tagClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            try {
                int position = (int) v.getTag();
                itemClickListener.onItemClick(position);
            } catch (Exception ex) {
                LogUtils.logException(ex);
            }
        }
    };

    public void setItemClickListener(ItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    /**
     * Placeholder type filling the base adapter's header slot; no header content is bound.
     */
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
     * Receives the adapter position of the tapped card.
     */
    public interface ItemClickListener {
        void onItemClick(int position);
    }

    public static class ProductViewHolder extends RecyclerView.ViewHolder {
        SquareImageView productImage;
        TextView discountText;
        TextView nameText;
        TextView originalPriceText;
        TextView priceText;
        TextView priceAboveText;
        RelativeLayout soldOutLayout;
        View rootView;
        RelativeLayout imageLayout;
        public int position;

        public ProductViewHolder(View rootView) {
            super(rootView);
            this.rootView = rootView;
            imageLayout = (RelativeLayout) ViewUtils.findViewCached(rootView, R.id.rl_img);
            productImage = (SquareImageView) ViewUtils.findViewCached(rootView, R.id.ivProductImg);
            nameText = (TextView) ViewUtils.findViewCached(rootView, R.id.tvProductName);
            discountText = (TextView) ViewUtils.findViewCached(rootView, R.id.tvDiscount);

            priceText = (TextView) ViewUtils.findViewCached(rootView, R.id.tvPrice);
            priceAboveText = (TextView) ViewUtils.findViewCached(rootView, R.id.tvPriceAbove);
            originalPriceText = (TextView) ViewUtils.findViewCached(rootView, R.id.tvOriPrice);

            soldOutLayout = (RelativeLayout) ViewUtils.findViewCached(rootView, R.id.rlvSoldout);
        }
    }
}
