/*
 * Feeds the coupon grid. Each cell binds a receive button with a status, an amount and a minimum
 * spend, plus a limited-quantity label shown only when the discount asks for it. getItemId returns
 * the discount id, which the activity's click listener passes to the presenter as the coupon to
 * claim. updateDiscounts swaps in a new list and redraws the grid.
 */
package com.cysario.fly.event.cashcoupon;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.cysario.fly.app.utility.ViewUtils;
import com.cysario.fly.membercash.model.CurationDiscountDTO;
import com.cysario.fly.membercash.widget.CurationDiscountReceiveButton;
import com.teldebex.e7plife.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class CurationDiscountAdapter extends BaseAdapter {
    private Context context;
    private ArrayList<CurationDiscountDTO> discounts;

    public CurationDiscountAdapter(Context context, List<CurationDiscountDTO> discounts) {
        this.context = context;
        // The cast requires the caller to pass an ArrayList; any other List type throws
        // ClassCastException here.
        this.discounts = (ArrayList<CurationDiscountDTO>) discounts;
    }

    private void bindView(View view, int position) {
        CurationDiscountReceiveButton button = (CurationDiscountReceiveButton) ViewUtils.findViewCached(view, R.id.curation_discount_button);
        TextView limit = (TextView) ViewUtils.findViewCached(view, R.id.curation_discount_limit);

        button.setButtonStatus(discounts.get(position).getStatusType());
        button.setAmountPrice(discounts.get(position).getAmount());
        button.setMinimumAmountPrice(discounts.get(position).getMinimumAmount());

        if (discounts.get(position).isShowLimitedQty()) {
            limit.setVisibility(View.VISIBLE);
            // Fills the limit string's format placeholder with the limited quantity, using the
            // default locale.
            limit.setText(String.format(Locale.getDefault(), context.getString(R.string.limit), discounts.get(position).getLimitedQty()));
        } else {
            // INVISIBLE rather than GONE keeps the label's space, so cells with and without a
            // limit line up.
            limit.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public int getCount() {
        return (discounts == null || discounts.isEmpty()) ? 0 : discounts.size();
    }

    @Override
    public CurationDiscountDTO getItem(int position) {
        return (discounts == null || discounts.isEmpty()) ? null : discounts.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The discount id doubles as the row id. It is 0 when there is no data.
        return (discounts == null || discounts.isEmpty()) ? 0 : discounts.get(position).getDiscountId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;

        // A recycled cell is rebound in place; inflation happens only when there is none to reuse.
        if (convertView == null) {
            view = View.inflate(context, R.layout.curation_discount_grid_item, null);
        }

        bindView(view, position);
        return view;
    }

    public void updateDiscounts(List<CurationDiscountDTO> discounts) {
        // A null list keeps the old data, but the grid is still told to redraw.
        if (discounts != null) {
            this.discounts = (ArrayList<CurationDiscountDTO>) discounts;
        }

        this.notifyDataSetChanged();
    }
}
