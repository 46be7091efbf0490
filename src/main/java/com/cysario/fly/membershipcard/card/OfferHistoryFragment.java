/*
 * A page that shows the member's progress on an offer. It shows the current card level, order
 * count and amount spent, plus how many orders and how much more spending are still needed. The
 * offer and the isApply flag live in the fragment's arguments: newInstance and setOfferData write
 * them, and refreshHistory reads them back. refreshHistory runs from onActivityCreated and again
 * whenever the activity pushes fresh data. It relies on the view fields bound in onViewCreated.
 * When isApply is false, the whole content block is hidden and only the empty text shows.
 */
package com.cysario.fly.membershipcard.card;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cysario.fly.ProgressFragment;
import com.cysario.fly.membershipcard.card.model.MembershipCardOfferDTO;
import com.teldebex.e7plife.R;

public class OfferHistoryFragment extends ProgressFragment {
    private LinearLayout contentLayout;
    private TextView emptyText;

    private TextView totalValue;

    private TextView timesTotalValue;
    private TextView timesNeedValue;

    private TextView amountTotalValue;
    private TextView amountNeedValue;

    private RelativeLayout timesTotalRow;
    private RelativeLayout timesNeedRow;

    private RelativeLayout amountTotalRow;
    private RelativeLayout amountNeedRow;

    /**
     * Level 4, 3 and 2 map to the titanium, platinum and gold card strings. Any other value,
     * including 1, 0 or a negative number, falls back to the standard card string.
     */
    private String getLevelName(int level) {
        switch (level) {
            case 4:
                return getResources().getString(R.string.rfcards_titanium_card);
            case 3:
                return getResources().getString(R.string.rfcards_platinum_card);
            case 2:
                return getResources().getString(R.string.rfcards_gold_card);
            default:
                return getResources().getString(R.string.rfcards_standard_card);
        }
    }

    /**
     * The offer goes under "rquestCode" and the flag under "isApply". setOfferData and
     * refreshHistory use the same two keys, so all three must change together.
     */
    public static OfferHistoryFragment newInstance(MembershipCardOfferDTO data, boolean isApply, int theme) {
        OfferHistoryFragment frag = new OfferHistoryFragment();
        frag.setPageTheme(theme);
        frag.getArguments().putSerializable("rquestCode", data);
        frag.getArguments().putBoolean("isApply", isApply);
        return frag;
    }

    /**
     * A value below 1 hides both the row and its text, so nothing is left to do. For example, 0
     * orders needed hides the row, while 3 shows the text "3".
     */
    private void bindRow(int value, String text, View row, TextView textView) {
        if (value < 1) {
            row.setVisibility(View.GONE);
            textView.setVisibility(View.GONE);
        } else {
            row.setVisibility(View.VISIBLE);
            textView.setVisibility(View.VISIBLE);
            textView.setText(text);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout is inflated through a themed inflater built from the page theme given to
        // newInstance, not through the inflater passed in.
        return createThemedInflater(getActivity(), getPageTheme()).inflate(R.layout.membershipcard_offer_history_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Only the value views, the rows and the two containers are kept in fields. The label
        // views are looked up here but not stored.
        LinearLayout totalRow = (LinearLayout) view.findViewById(R.id.ll_membershipcard_detail_offer_history_total);
        TextView totalLabel = (TextView) view.findViewById(R.id.tv_membershipcard_detail_offer_history_total_label);
        totalValue = (TextView) view.findViewById(R.id.tv_membershipcard_detail_offer_history_total_value);

        TextView timesTotalLabel = (TextView) view.findViewById(R.id.tv_membershipcard_detail_offer_history_times_total_label);
        timesTotalValue = (TextView) view.findViewById(R.id.tv_membershipcard_detail_offer_history_times_total);
        TextView timesNeedLabel = (TextView) view.findViewById(R.id.tv_membershipcard_detail_offer_history_times_need_label);
        timesNeedValue = (TextView) view.findViewById(R.id.tv_membershipcard_detail_offer_history_times_need);

        TextView amountTotalLabel = (TextView) view.findViewById(R.id.tv_membershipcard_detail_offer_history_amount_total_label);
        amountTotalValue = (TextView) view.findViewById(R.id.tv_membershipcard_detail_offer_history_amount_total);
        TextView amountNeedLabel = (TextView) view.findViewById(R.id.tv_membershipcard_detail_offer_history_amount_need_label);
        amountNeedValue = (TextView) view.findViewById(R.id.tv_membershipcard_detail_offer_history_amount_need);

        timesNeedRow = (RelativeLayout) view.findViewById(R.id.rl_membershipcard_detail_offer_history_times_need_label);
        amountNeedRow = (RelativeLayout) view.findViewById(R.id.rl_membershipcard_detail_offer_history_amount_need_label);

        timesTotalRow = (RelativeLayout) view.findViewById(R.id.rl_membershipcard_detail_offer_history_times_total);
        amountTotalRow = (RelativeLayout) view.findViewById(R.id.rl_membershipcard_detail_offer_history_amount_total);

        emptyText = (TextView) view.findViewById(R.id.tv_membershipcard_detail_offer_history_empty);
        contentLayout = (LinearLayout) view.findViewById(R.id.ll_membershipcard_detail_offer_history_content);
    }

    /**
     * refreshHistory uses the views found in onViewCreated directly, so it must run only after onViewCreated has bound
     * them.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        refreshHistory();
    }

    /**
     * This only rewrites the arguments. The caller must call refreshHistory afterwards for the
     * views to change.
     */
    public void setOfferData(MembershipCardOfferDTO data, boolean isApply) {
        getArguments().putSerializable("rquestCode", data);
        getArguments().putBoolean("isApply", isApply);
    }

    public void refreshHistory() {
        MembershipCardOfferDTO data = (MembershipCardOfferDTO) getArguments().getSerializable("rquestCode");
        // getBoolean returns false when the key is missing, which leads to the empty-text branch.
        boolean isApply = getArguments().getBoolean("isApply");
        if (isApply) {
            contentLayout.setVisibility(View.VISIBLE);
            emptyText.setVisibility(View.GONE);
            totalValue.setText(getLevelName(data.getCurrentLevel()));

            // A negative order count hides the total row. The needed row is bound only in the
            // non-negative branch, where bindRow decides its visibility.
            if (data.getOrderCount() < 0) {
                timesTotalRow.setVisibility(View.GONE);
            } else {
                timesTotalRow.setVisibility(View.VISIBLE);
                timesTotalValue.setText(String.valueOf(data.getOrderCount()));
                bindRow(data.getOrderNeeded(), String.valueOf(data.getOrderNeeded()), timesNeedRow, timesNeedValue);

            }

            if (data.getAmountTotal() < 0) {
                amountTotalRow.setVisibility(View.GONE);
            } else {
                amountTotalRow.setVisibility(View.VISIBLE);
                // The amount total is cast to int before being formatted into money_flag_value.
                // The amount needed is passed to the same format without a cast.
                amountTotalValue.setText(getString(R.string.money_flag_value, (int)data.getAmountTotal()));
                bindRow(data.getAmountNeeded(), getString(R.string.money_flag_value, data.getAmountNeeded()), amountNeedRow, amountNeedValue);
            }
        } else {
            contentLayout.setVisibility(View.GONE);
            emptyText.setVisibility(View.VISIBLE);
        }
    }
}
