/*
 * List adapter that renders one row per SubProductDTO: name, discount text, price, struck-through
 * original price, average price, and an optional freight line, coupon description header and tag.
 * Rows reuse convertView, so getView sets every optional element both on and off, clearing state
 * left by the previous item. One tag list with a single label is built in the constructor and
 * shared by all rows.
 */
package com.cysario.fly.deal.product.productcontent;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Paint;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.cysario.fly.app.utility.ViewUtils;
import com.cysario.fly.mgm.widget.TagGroupView;
import com.cysario.fly.pay.model.SubProductDTO;
import com.teldebex.e7plife.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class SubProductAdapter extends BaseAdapter {
    private List<SubProductDTO> subProducts;
    private Context context;

    public SubProductAdapter(Context context, List<SubProductDTO> subProducts) {
        this.context = context;
        this.subProducts = subProducts;
        // Built once here and handed to every row whose isEnableShipByIsp is true.
        tags = new ArrayList<>();
        tags.add("可超商取貨");
    }

    @Override
    public int getCount() {
        return this.subProducts.size();
    }

    @Override
    public Object getItem(int position) {
        return this.subProducts.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so ids cannot tell rows apart.
        return 0;
    }

    ArrayList<String> tags;

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View mView = convertView;
        if (mView == null) {
            mView = View.inflate(this.context, R.layout.product_sub_products_item, null);
        }

        ConstraintLayout root = (ConstraintLayout) ViewUtils.findViewCached(mView, R.id.rlv_box);
        TextView txtName = (TextView) ViewUtils.findViewCached(mView, R.id.txt_pay_sub_products_name);
        TextView txtDiscount = (TextView) ViewUtils.findViewCached(mView, R.id.txt_pay_sub_products_discount);
        TextView txtOriginalPriceTitle = (TextView) ViewUtils.findViewCached(mView, R.id.tv_price_origin_title);
        TextView txtOriginalPrice = (TextView) ViewUtils.findViewCached(mView, R.id.tv_price_origin);
        TextView txtFreightAmount = (TextView) ViewUtils.findViewCached(mView, R.id.txt_pay_sub_products_transport);
        TagGroupView mTagView = (TagGroupView) ViewUtils.findViewCached(mView, R.id.tagView);
        TextView txtPrice = (TextView) ViewUtils.findViewCached(mView, R.id.txt_pay_sub_products_price);
        TextView averagePrice = (TextView) ViewUtils.findViewCached(mView, R.id.tv_price_avg);
        ImageView imgHeaderLine = (ImageView) ViewUtils.findViewCached(mView, R.id.iv_line_detail);
        TextView txtHeader = (TextView) ViewUtils.findViewCached(mView, R.id.tv_subproduct_item_detail);

        SubProductDTO subProduct = this.subProducts.get(position);

        // TextUtils.isEmpty treats null like empty, and either case hides both the header line and
        // its text.
        if (TextUtils.isEmpty(subProduct.getCouponDescription())) {
            imgHeaderLine.setVisibility(View.GONE);
            txtHeader.setVisibility(View.GONE);
        } else {
            imgHeaderLine.setVisibility(View.VISIBLE);
            txtHeader.setVisibility(View.VISIBLE);
            txtHeader.setText(subProduct.getCouponDescription());
        }

        Resources resources = this.context.getResources();

        // Freight shows only when above 0; a recycled row with 0 freight hides the text set for an
        // earlier item.
        if (subProduct.getFreightAmount() > 0) {
          txtFreightAmount.setText(resources.getString(R.string.subproduct_freight, subProduct.getFreightAmount()));
          txtFreightAmount.setVisibility(View.VISIBLE);
        } else {
          txtFreightAmount.setVisibility( View.GONE );
        }

        txtName.setText( subProduct.getName() );
        txtDiscount.setText( subProduct.getDiscountString() );
        txtPrice.setText( resources.getString(R.string.price, subProduct.getPrice()) );

        Paint paint = txtOriginalPrice.getPaint();
        // setFlags replaces all paint flags with strike-through alone, so anti-aliasing has to be
        // turned back on afterwards.
        paint.setFlags( Paint.STRIKE_THRU_TEXT_FLAG);
        paint.setAntiAlias(true);

        String strOriginalPriceString = "";

        // Only show the original price label for a price over 0
        if (subProduct.getOriginalPrice() <= 0) {
            txtOriginalPriceTitle.setText( strOriginalPriceString );
        } else {
            txtOriginalPriceTitle.setText( resources.getString(R.string.subproduct_ori_price_title) );
            strOriginalPriceString = resources.getString(R.string.price, subProduct.getOriginalPrice());
        }

        // Example: an original price of 0 leaves both title and price empty, while 500 sets the
        // title string and formats 500 with R.string.price.
        txtOriginalPrice.setText( strOriginalPriceString );

        String strPriceAverage = "";
        if(subProduct.isShowAveragePrice()){
            strPriceAverage = resources.getString(R.string.price_average, subProduct.getAveragePrice());
        }else{
            // Without the average flag, the amount shown is the item original price minus the
            // price, e.g. 1200 - 990 = 210, formatted with price_average_notdelivery; it is
            // negative when the price is higher.
            int averagePay = subProduct.getItemOrigPrice() - subProduct.getPrice();
            strPriceAverage = resources.getString(R.string.price_average_notdelivery, averagePay);
        }
        averagePrice.setText(strPriceAverage);
        // Made visible on every bind, whichever string was chosen.
        averagePrice.setVisibility(View.VISIBLE);

        /**
         * 若子檔次售完或結檔，灰色遮罩
         * */
        if(subProduct.isSoldOut() || Calendar.getInstance().getTime().after(subProduct.getDealEndTime()) ){
            root.setAlpha( 0.3f );
        }else{
            // Resetting to 1 keeps a recycled row that was dimmed for an earlier item from staying
            // dimmed.
            root.setAlpha( 1f );
        }
        /**
         * 子檔次設置超商取貨
         * */
        if(subProduct.isEnableShipByIsp()) {
            // The same shared tags list is set on every row that enables it.
            mTagView.setStringTags(tags);
            mTagView.setVisibility(View.VISIBLE);
        }else{
            // Hidden otherwise, so a recycled row drops a tag shown for an earlier item.
            mTagView.setVisibility(View.GONE);
        }
        return mView;
    }
}
