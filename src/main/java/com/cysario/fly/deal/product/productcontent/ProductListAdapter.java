/*
 * Supplies cards for a RecyclerView of deals taken from a ProductListDTO. onCreateViewHolder
 * inflates a card with a theme chosen by view type, which getItemViewType derives from the deal's
 * behavior type, and fixes the card's width to a share of the screen. onBindViewHolder hands the
 * deal at each position to ProductViewHolder.bind, which fills the card and sends taps to the
 * optional ProductPositionListener. Screen size and spacing are read once, in the constructor.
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
import com.cysario.fly.deal.product.model.ProductDTO;
import com.cysario.fly.deal.product.model.ProductListDTO;
import com.teldebex.e7plife.R;

public class ProductListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    private Point screenSize;
    private ProductListDTO productList;
    private int spacing;
    private ProductPositionListener positionListener;
    /**
     * View type ids returned by getItemViewType and compared in onCreateViewHolder. Any value
     * other than viewTypePiin gets the base theme.
     */
    private int viewTypeNormal = 1;
    private int viewTypePiin = 2;

    public ProductListAdapter(Context context, ProductListDTO list) {
        this.context = context;
        this.productList = list;

        screenSize = new Point();
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        screenSize.x = dm.widthPixels;
        screenSize.y = dm.heightPixels;
        // The dimension resource is truncated to whole pixels and used as the spacing unit in the
        // card width.
        spacing = (int)(context.getResources().getDimension(R.dimen.space12));
    }

    private LayoutInflater createThemedInflater (Context context, int layoutTheme) {
        ContextThemeWrapper themeWrapper = new ContextThemeWrapper(context, layoutTheme);
        return LayoutInflater.from(context).cloneInContext(themeWrapper);
    }

    @NonNull
    @Override
    public ProductViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater layoutInflater = null;

        if (viewType == viewTypePiin) {
            layoutInflater = createThemedInflater(context, R.style.AppPiinTheme);
        } else {
            layoutInflater = createThemedInflater(context, R.style.AppBaseTheme);
        }

        // Inflating against parent without attaching gives the view RecyclerView.LayoutParams,
        // which the cast below relies on.
        View view = layoutInflater.inflate(R.layout.product_recommend_item_view, parent, false);

        ViewGroup.MarginLayoutParams params = (RecyclerView.LayoutParams)view.getLayoutParams();
        // Half the screen width minus three spacing units. For example, with a width of 1080 px
        // and spacing of 36 px the card is 540 - 108 = 432 px wide; integer division drops the
        // half pixel of an odd width.
        params.width = (screenSize.x/2) - (spacing*3);
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;

        view.setLayoutParams(params);

        return new ProductViewHolder(view);
    }

    public void setPositionListener(ProductPositionListener positionListener) {
        this.positionListener = positionListener;
    }

    @Override
    public int getItemCount() {
        // A null list gives no items. Otherwise the count comes from getTotalCount, while
        // getItemViewType and onBindViewHolder read getDealList by position.
        return (productList == null) ? 0 : productList.getTotalCount();
    }

    @Override
    public int getItemViewType(int position) {
        if(productList.getDealList().get(position).getBehaviorType()== BehaviorTypeEnum.Piin.getTypeId()) {
            return viewTypePiin;
        } else
            return viewTypeNormal;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        ((ProductViewHolder)holder).bind(position, productList.getDealList().get(position));
    }

    /**
     * Receives the adapter position of a tapped card.
     */
    public interface ProductPositionListener {
        void onItemClick(int pos);
    }

    class ProductViewHolder extends RecyclerView.ViewHolder {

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
         * Position from the latest bind. The click listener reads it at tap time, so a recycled
         * holder reports the row it currently shows.
         */
        int position;

        public ProductViewHolder(View itemView) {
            super(itemView);

            findViewById(itemView);
        }

        private void findViewById(View itemView) {
            productImage = (SquareImageView) ViewUtils.findViewCached(itemView, R.id.ivProductImg);
            nameView = (TextView) ViewUtils.findViewCached(itemView, R.id.tvProductName);
            discountView = (TextView) ViewUtils.findViewCached(itemView, R.id.tvDiscount);
            priceView = (TextView) ViewUtils.findViewCached(itemView, R.id.tvPrice);
            priceAboveView = (TextView) ViewUtils.findViewCached(itemView, R.id.tvPriceAbove);
            originalPriceView = (TextView) ViewUtils.findViewCached(itemView, R.id.tvOriPrice);

            // Strike-through is set once per holder here and is kept across every later bind.
            originalPriceView.setPaintFlags(originalPriceView.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);

            soldOutLayout = (RelativeLayout) ViewUtils.findViewCached(itemView, R.id.rlvSoldout);

            discountGroup = ViewUtils.findViewCached(itemView, R.id.llDiscountGroup);
            discountPriceView = (TextView) ViewUtils.findViewCached(itemView, R.id.tvDiscountPrice);
        }

        public void bind(int position, ProductDTO dto) {
            this.position = position;

            // A new listener replaces the previous one on each bind; with no positionListener set,
            // taps do nothing.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(positionListener != null)
                        positionListener.onItemClick(ProductViewHolder.this.position);
                }
            });

            new ImageLoader().loadUrlSimple(context, dto.getSquareImagePath(),
                    productImage, R.drawable.full_img_loading,false);
            nameView.setText(dto.getName());
            // The discount text is followed by the symbol_after_discount string.
            discountView.setText(dto.getDiscount()+context.getResources().getString(R.string.symbol_after_discount));
            priceView.setText(Integer.toString(dto.getDisplayPrice()));
            originalPriceView.setText(Integer.toString(dto.getOriginalPrice()));
            priceAboveView.setVisibility(dto.getIsMultiDeal() ? View.VISIBLE : View.GONE);
            soldOutLayout.setVisibility(dto.isSoldOut() ? View.VISIBLE:View.GONE);

            // A positive discount price shows the discount group and colours the regular price
            // black333. Zero or a negative value hides the group with INVISIBLE, which keeps its
            // space, and colours the price red.
            if(dto.getDiscountPrice() > 0) {
                discountGroup.setVisibility(View.VISIBLE);
                discountPriceView.setText(Integer.toString(dto.getDiscountPrice()));
                priceView.setTextColor(context.getResources().getColor(R.color.black333));
            } else {
                discountGroup.setVisibility(View.INVISIBLE);
                priceView.setTextColor(context.getResources().getColor(R.color.red));
            }
        }

    }

}
