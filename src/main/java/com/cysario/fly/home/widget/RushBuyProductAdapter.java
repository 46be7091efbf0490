/*
 * Feeds a RecyclerView with product cards. Each row inflates one item layout and shows an image, a
 * name, a struck-through original price and a current price. Taps on the card or its button go to
 * one settable listener. The adapter holds the product list and a display mode fixed at
 * construction, and onBindViewHolder hands each holder its position and product. Each holder looks
 * up its views once in its constructor, and bindData then refreshes text, visibility and click
 * handlers every time the row is reused.
 */
package com.cysario.fly.home.widget;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Point;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.cysario.fly.app.image.ImageLoader;
import com.cysario.fly.app.utility.ViewUtils;
import com.cysario.fly.deal.product.model.ProductDTO;
import com.teldebex.e7plife.R;

import java.util.List;

public class RushBuyProductAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    private List<ProductDTO> products;

    /**
     * Screen width and height in pixels, captured once in the constructor and not updated if the
     * display changes later.
     */
    private Point screenSize;

    /**
     * Fixed for the adapter's life; bindData uses it to decide whether the discount text is filled
     * in or hidden.
     */
    private int displayMode;
    public RushBuyProductAdapter(Context context, List<ProductDTO> products, int displayMode) {
        this.context = context;
        this.products = products;
        this.screenSize = new Point();

        // Read through the supplied context's resources, so the values are those of the display at
        // construction time.
        final DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();

        screenSize.x = displayMetrics.widthPixels;
        screenSize.y = displayMetrics.heightPixels;

        this.displayMode = displayMode;
    }

    @Override
    public @NonNull
    RushBuyViewHolder onCreateViewHolder(@NonNull final ViewGroup parent, int viewType) {
        // Inflated with attachToRoot false because RecyclerView attaches the row itself; the
        // parent is still passed so the layout's size parameters apply.
        final View view = LayoutInflater.from(parent.getContext()).inflate(
                R.layout.home_show_more_rush_buy_item_layout, parent, false);

        return new RushBuyViewHolder(view);
    }
    @Override
    public int getItemCount() {
        // A null list yields zero rows, so the adapter can be created before any data arrives.
        return products == null ? 0 : products.size();
    }

    /**
     * One listener shared by every row; null means taps are ignored. It is read when a tap
     * happens, so a listener set after binding still takes effect.
     */
    private OnItemClickListener listener;

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    public interface OnItemClickListener {

        void onItemClick(int position, ProductDTO productDTO);
    }

    /**
     * The cast holds because onCreateViewHolder only creates RushBuyViewHolder. The list is
     * indexed directly, which is reached only when getItemCount reported rows, so products is
     * non-null here.
     */
    @Override
    public void onBindViewHolder(@NonNull final RecyclerView.ViewHolder holder, final int position) {
        ((RushBuyViewHolder) holder).bindData(position, products.get(position));
    }

    class RushBuyViewHolder extends RecyclerView.ViewHolder {

        ImageView contentImage;
        TextView nameText;
        TextView originalPriceText;
        TextView priceText;
        LinearLayout discountGroup;
        Button showMoreButton;

        /**
         * Position from the latest bind; both click handlers read this field at tap time rather
         * than capturing the bind argument.
         */
        int position;

        TextView discountText;


        public RushBuyViewHolder(@NonNull View itemView) {
            super(itemView);
            contentImage = (ImageView)ViewUtils.findViewCached(itemView, R.id.ivContentImg);
            nameText = (TextView)ViewUtils.findViewCached(itemView, R.id.tvContentText);
            discountText = (TextView)ViewUtils.findViewCached(itemView, R.id.tvDiscountText);
            originalPriceText = (TextView)ViewUtils.findViewCached(itemView, R.id.tvOriPrice);

            originalPriceText = (TextView)ViewUtils.findViewCached(itemView, R.id.tvOriPrice);
            priceText = (TextView)ViewUtils.findViewCached(itemView, R.id.tvPrice);



            // setFlags replaces all existing paint flags with the strike-through flag, so
            // anti-aliasing has to be switched back on afterwards.
            Paint paint = originalPriceText.getPaint();
            paint.setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
            paint.setAntiAlias(true);

            discountGroup = (LinearLayout)ViewUtils.findViewCached(itemView, R.id.llUseDiscountGroup);
            TextView discountText = (TextView)ViewUtils.findViewCached(itemView, R.id.tvDiscount);
            TextView atLastText = (TextView)ViewUtils.findViewCached(itemView, R.id.tvAtLast2);
            showMoreButton = (Button)ViewUtils.findViewCached(itemView, R.id.btnShowMore);

        }

        public void bindData(int position, ProductDTO productDTO) {

            this.position = position;

            // A new listener is set on every bind, replacing the one left from the row's previous
            // product; at tap time it looks the product up again by the stored position.
            this.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (listener != null) {
                        listener.onItemClick(RushBuyViewHolder.this.position, products.get(RushBuyViewHolder.this.position));
                    }
                }
            });

            // Discount text is only shown in display mode 0
            if( displayMode == 0 ) {
                this.discountText.setText(productDTO.getDiscount());
            } else {
                this.discountText.setVisibility(View.GONE);
            }

            // Skipped when the layout has no image view; otherwise a new ImageLoader is created
            // for each bind and given the context, the square image path, the target view and the
            // loading drawable.
            if (contentImage != null) {
                ImageLoader imageLoader = new ImageLoader();
                imageLoader.loadUrlSimple(context,
                        productDTO.getSquareImagePath(), contentImage, R.drawable.full_img_loading, false);
            }

            this.nameText.setText( productDTO.getName() );
            // The prices get a plain prefix, so a price of 199 shows as "$199".
            this.originalPriceText.setText("$" + productDTO.getOriginalPrice() );
            this.priceText.setText("$" + productDTO.getPrice() );

            // The discount group is hidden for every product in this list, whatever the display
            // mode.
            this.discountGroup.setVisibility(View.GONE);
            // The button, when present, reports the same position and product as a tap on the
            // whole card.
            if (showMoreButton != null) {
                showMoreButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (listener != null) {
                            listener.onItemClick(RushBuyViewHolder.this.position, products.get(RushBuyViewHolder.this.position));
                        }
                    }
                });
            }

        }
    }
}
