/*
 * Fills a grid with deal cards from a ProductListDTO, one cell per deal. getView inflates a card
 * through an inflater themed by the deal's behavior type. bindView then copies the deal's image,
 * name, discount, prices and sold-out state into that card. getItemViewType applies the same type
 * test, so recycled cells keep a matching theme.
 */
package com.cysario.fly.deal.product.productcontent;

import android.content.Context;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cysario.fly.app.image.ImageLoader;
import com.cysario.fly.app.image.SquareImageView;
import com.cysario.fly.app.utility.ViewUtils;
import com.cysario.fly.deal.BehaviorTypeEnum;
import com.cysario.fly.deal.product.model.ProductListDTO;
import com.teldebex.e7plife.R;

public class ProductGridAdapter extends BaseAdapter {

    private Context context;
    private ProductListDTO productList;

    public ProductGridAdapter(Context context, ProductListDTO list) {
        this.context = context;
        this.productList = list;
    }

    /**
     * Clones the inflater onto a ContextThemeWrapper, so views inflated with it resolve theme
     * attributes from layoutTheme instead of from the context's own theme.
     */
    private LayoutInflater createThemedInflater (Context context, int layoutTheme) {
        ContextThemeWrapper themeWrapper = new ContextThemeWrapper(context, layoutTheme);
        return LayoutInflater.from(context).cloneInContext(themeWrapper);
    }

    @Override
    public int getCount() {
        // A null list gives an empty grid. Otherwise the count comes from getTotalCount, and the
        // other methods look up every position below that count in getDealList.
        return (productList == null) ? 0 : productList.getTotalCount();
    }

    @Override
    public Object getItem(int position) {
        return productList.getDealList().get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public int getViewTypeCount() {
        // Two types, Piin (1) and all others (0), so the grid hands getView only a convertView
        // that was inflated with the same theme.
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        return (productList.getDealList().get(position).getBehaviorType() == BehaviorTypeEnum.Piin.getTypeId()) ? 1 : 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater layoutInflater;
        View view = convertView;

        // Inflation happens only for a new cell. A recycled cell keeps the theme it was created
        // with, and that theme matches this position because getItemViewType separates the two
        // themes.
        if (view == null) {
            if (productList.getDealList().get(position).getBehaviorType() == BehaviorTypeEnum.Piin.getTypeId())
                layoutInflater = createThemedInflater(context, R.style.AppPiinTheme);
            else
                layoutInflater = createThemedInflater(context, R.style.AppBaseTheme);

            view = layoutInflater.inflate(R.layout.product_grid_item_view, parent, false);
        }

        bindView(view, position);

        return view;
    }

    private void bindView(View convertView, int position) {
        // Each of the seven views is overwritten on every bind, so nothing from a recycled cell's
        // previous deal remains.
        SquareImageView productImage = (SquareImageView) ViewUtils.findViewCached(convertView,R.id.ivProductImg);
        TextView nameView = (TextView) ViewUtils.findViewCached(convertView,R.id.tvProductName);
        TextView discountView = (TextView) ViewUtils.findViewCached(convertView,R.id.tvDiscount);
        TextView priceView = (TextView) ViewUtils.findViewCached(convertView,R.id.tvPrice);
        TextView priceAboveView = (TextView) ViewUtils.findViewCached(convertView, R.id.tvPriceAbove);
        TextView originalPriceView = (TextView) ViewUtils.findViewCached(convertView, R.id.tvOriPrice);
        RelativeLayout soldOutLayout = (RelativeLayout) ViewUtils.findViewCached(convertView, R.id.rlvSoldout);

        new ImageLoader().loadUrlSimple(context, productList.getDealList().get(position).getSquareImagePath(),
                productImage, R.drawable.full_img_loading,false);
        nameView.setText(productList.getDealList().get(position).getName());
        discountView.setText(productList.getDealList().get(position).getDiscount());
        // The display price is substituted into the deal_price format string resource.
        priceView.setText(String.format(context.getResources().getString(R.string.deal_price), productList.getDealList().get(position).getDisplayPrice()));
        originalPriceView.setText(String.valueOf(productList.getDealList().get(position).getOriginalPrice()));
        priceAboveView.setVisibility(productList.getDealList().get(position).getIsMultiDeal()?View.VISIBLE:View.GONE);
        soldOutLayout.setVisibility(productList.getDealList().get(position).isSoldOut() ? View.VISIBLE:View.GONE);
    }

}
