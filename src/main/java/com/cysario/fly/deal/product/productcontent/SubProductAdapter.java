package com.cysario.fly.deal.product.productcontent;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Paint;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.cysario.fly.app.utility.ViewUtils;
import com.cysario.fly.deal.product.view.ProductTagView;
import com.cysario.fly.pay.model.SubProductDTO;
import com.teldebex.e7plife.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Rows of the sub-product list: name, discount, price, struck-through original price, optional
 * average price, sold-out mask and tag.
 */
public class SubProductAdapter extends BaseAdapter {
    private Context context;
    private List<SubProductDTO> subProducts;

    public SubProductAdapter(Context c, List<SubProductDTO> products) {
        context = c;
        subProducts = products;
    }

    public int getCount() {
        return subProducts.size();
    }

    public Object getItem(int position) {
        return subProducts.get(position);
    }

    public long getItemId(int position) {
        // Every row has id 0; the click handler reads the item by position instead.
        return 0;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        // Rows are recycled through convertView, so state that differs per product has to be set
        // again for every position.
        if (row == null) {
            row = View.inflate(context, R.layout.pay_sub_products_item, null);
        }

        TextView name = (TextView) ViewUtils.findViewCached(row, R.id.txt_pay_sub_products_name);
        TextView discount = (TextView) ViewUtils.findViewCached(row, R.id.txt_pay_sub_products_discount);
        TextView price = (TextView) ViewUtils.findViewCached(row, R.id.txt_pay_sub_products_price);
        TextView averagePriceTV = (TextView) ViewUtils.findViewCached(row, R.id.tv_price_avg);
        TextView originalPrice = (TextView) ViewUtils.findViewCached(row, R.id.tv_price_origin);
        View maskedView = ViewUtils.findViewCached(row, R.id.ivSoldoutMask);
        View line = ViewUtils.findViewCached(row, R.id.tvSoldoutLine1);
        ProductTagView tagView = (ProductTagView) ViewUtils.findViewCached(row, R.id.tagView);

        SubProductDTO product = subProducts.get(position);
        Resources resources = context.getResources();

        name.setText(product.getName());
        discount.setText(product.getDiscountString());
        price.setText(context.getResources().getString(R.string.price, product.getPrice()));

        // setFlags replaces all paint flags, so anti-aliasing is turned back on right after the
        // strike-through.
        Paint subProductPaintOrigin = originalPrice.getPaint();
        subProductPaintOrigin.setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
        subProductPaintOrigin.setAntiAlias(true);
        originalPrice.setText(context.getResources().getString(R.string.price, product.getOriginalPrice()));

        if (product.isShowAveragePrice()) {
            averagePriceTV.setText(resources.getString(R.string.price_average, product.getAveragePrice()));
            averagePriceTV.setVisibility(View.VISIBLE);
        } else {
            averagePriceTV.setVisibility(View.GONE);
        }

        // A row shows as sold out when the product is sold out or the current time is past the
        // deal end time.
        if (product.isSoldOut() || Calendar.getInstance().after((product.getDealEndTime()))) {
            maskedView.setVisibility(View.VISIBLE);
            line.setVisibility(View.VISIBLE);
        } else {
            maskedView.setVisibility(View.GONE);
            line.setVisibility(View.GONE);
        }

        Log.e("TAG", "product.isEnableShipByIsp() = " + product.isEnableShipByIsp());
        // A single text tag is added only for products with ISP shipping enabled.
        if (product.isEnableShipByIsp()) {
            ArrayList<String> tags = new ArrayList<>();
            tags.add("可超商取貨");
            tagView.setStringTags(tags);
        }

        return row;
    }
}
