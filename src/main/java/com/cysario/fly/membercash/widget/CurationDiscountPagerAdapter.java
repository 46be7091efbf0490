/*
 * Feeds a ViewPager whose pages each show two discounts side by side, taken from the list in
 * pairs. instantiateItem inflates a page, fills it through bindPage and stores it by position, so
 * destroyItem can remove that same view. Each button's tag carries the discount id and status, and
 * clicks go to the listener given to setClickListener.
 */
package com.cysario.fly.membercash.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;

import com.cysario.fly.membercash.model.CurationDiscountDTO;
import com.teldebex.e7plife.R;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class CurationDiscountPagerAdapter extends PagerAdapter {

    private Context context;
    private List<CurationDiscountDTO> items;
    private View.OnClickListener clickListener;
    /**
     * Live page views keyed by pager position; an entry is replaced whenever that position is
     * instantiated again.
     */
    private HashMap<Integer, View> views;

    public CurationDiscountPagerAdapter(Context context, List<CurationDiscountDTO> items) {
        this.context = context;
        this.items = items;
        views = new HashMap<>();
    }

    @Override
    public int getCount() {
        // Rounds up to one page per pair: 4 items give 2 pages, 5 items give 3, and an empty list
        // gives 0, so bindPage is then never reached.
        if (items.size() % 2 == 0) {
            return items.size() / 2;
        } else {
            return (items.size() / 2 + 1);
        }
    }

    @Override
    public boolean isViewFromObject(View arg0, Object arg1) {
        // instantiateItem returns the page view itself as the key object, so an identity
        // comparison is enough.
        return arg0 == arg1;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView(views.get(position));
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        LayoutInflater mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = mInflater.inflate(R.layout.curation_disucount_pager, container, false);
        bindPage(view, position);
        views.put(position, view);
        container.addView(view);
        return view;
    }

    @Override
    public int getItemPosition(Object object) {
        // Reporting every page as gone makes the ViewPager destroy and re-instantiate all pages on
        // notifyDataSetChanged, so new data is rebound.
        return POSITION_NONE;
    }


    public void setClickListener(View.OnClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public void bindPage(View view, int position) {

        CurationDiscountReceiveButton leftReceiveButton = (CurationDiscountReceiveButton) view.findViewById(R.id.curation_discount_left_button);
        CurationDiscountReceiveButton rightReceiveButton = (CurationDiscountReceiveButton) view.findViewById(R.id.curation_discount_right_button);

        TextView leftLimitText = (TextView) view.findViewById(R.id.curation_discount_left_limit);
        TextView rightLimitText = (TextView) view.findViewById(R.id.curation_discount_right_limit);

        CurationDiscountDTO leftItem = null;
        CurationDiscountDTO rightItem = null;

        // Page p shows items 2p and 2p+1; the left item always exists because getCount is the
        // rounded-up half of the list size.
        leftItem = items.get(position * 2);

        // With 5 items, page 2 has left index 4 and right index 5, which exceeds the last index 4,
        // so rightItem stays null and the right button is hidden.
        if (position * 2 + 1 <= items.size() - 1) {
            rightItem = items.get(position * 2 + 1);
        }

        // The tag format is discountId|statusType, for example 12|0; CurationDiscountView's click
        // listener splits on the bar to get both values back.
        leftReceiveButton.setTag(leftItem.getDiscountId() + "|" + leftItem.getStatusType());
        leftReceiveButton.setOnClickListener(clickListener);
        leftReceiveButton.setButtonStatus(leftItem.getStatusType());
        leftReceiveButton.setAmountPrice(leftItem.getAmount());
        leftReceiveButton.setMinimumAmountPrice(leftItem.getMinimumAmount());
        if (leftItem.isShowLimitedQty()) {
            leftLimitText.setVisibility(View.VISIBLE);
            leftLimitText.setText(String.format(Locale.getDefault(), context.getString(R.string.limit), leftItem.getLimitedQty()));
        } else {
            // INVISIBLE rather than GONE keeps the label's space, so the page layout does not
            // shift when the limit is hidden.
            leftLimitText.setVisibility(View.INVISIBLE);
        }

        if (rightItem != null) {
            rightReceiveButton.setVisibility(View.VISIBLE);
            rightReceiveButton.setTag(rightItem.getDiscountId() + "|" + rightItem.getStatusType());
            rightReceiveButton.setOnClickListener(clickListener);
            rightReceiveButton.setButtonStatus(rightItem.getStatusType());
            rightReceiveButton.setAmountPrice(rightItem.getAmount());
            rightReceiveButton.setMinimumAmountPrice(rightItem.getMinimumAmount());
            if (rightItem.isShowLimitedQty()) {
                rightLimitText.setVisibility(View.VISIBLE);
                rightLimitText.setText(String.format(Locale.getDefault(), context.getString(R.string.limit), rightItem.getLimitedQty()));
            } else {
                rightLimitText.setVisibility(View.INVISIBLE);
            }
        } else {
            rightReceiveButton.setVisibility(View.INVISIBLE);
        }
    }

    public void setItems(List<CurationDiscountDTO> items) {
        // A null list keeps the current items, but the pager is still notified and rebuilds its
        // pages.
        if (items != null) {
            this.items = items;
        }

        notifyDataSetChanged();
    }


}
