/*
 * Shows a card holder's progress under an offer: the current level, the order count and spend, and
 * how many more orders or how much more spend is needed. The offer and an isApply flag travel in
 * the fragment's arguments Bundle. newInstance or setOffer writes them, and bindData reads them
 * back. onViewCreated looks up the views once, and onActivityCreated then calls bindData to fill
 * them. When isApply is false, only the empty view is shown.
 */
package com.cysario.fly.membershipcard.card;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cysario.fly.BaseVuFragment;
import com.cysario.fly.membershipcard.card.model.MembershipCardOfferDTO;
import com.teldebex.e7plife.R;

public class MembershipCardOfferHistoryFragment extends BaseVuFragment {

    private LinearLayout totalLayout;
    private TextView totalLabel;
    private TextView totalValue;

    private TextView timesTotalLabel;
    private TextView timesTotalValue;
    private TextView timesNeedLabel;
    private TextView timesNeedValue;
    private RelativeLayout timesNeedRow;
    private RelativeLayout timesTotalRow;

    private TextView amountTotalLabel;
    private TextView amountTotalValue;
    private TextView amountNeedLabel;
    private TextView amountNeedValue;
    private RelativeLayout amountNeedRow;
    private RelativeLayout amountTotalRow;

    private LinearLayout contentLayout;
    private TextView emptyView;

    /**
     * Writes straight into getArguments() without creating a Bundle, so one must already exist;
     * the key is spelled "rquestCode", and every reader here uses that same spelling.
     */
    public static MembershipCardOfferHistoryFragment newInstance(MembershipCardOfferDTO o, boolean isApply, int pageTheme) {
        MembershipCardOfferHistoryFragment fg = new MembershipCardOfferHistoryFragment();
        fg.setPageTheme(pageTheme);
        fg.getArguments().putSerializable("rquestCode", o);
        fg.getArguments().putBoolean("isApply", isApply);
        return fg;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LayoutInflater themedInflater = createThemedInflater(getActivity(), getPageTheme());
        return themedInflater.inflate(R.layout.membershipcard_offer_history_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        totalLayout = (LinearLayout) view.findViewById(R.id.ll_membershipcard_detail_offer_history_total);
        totalLabel = (TextView) view.findViewById(R.id.tv_membershipcard_detail_offer_history_total_label);
        totalValue = (TextView) view.findViewById(R.id.tv_membershipcard_detail_offer_history_total_value);
        timesTotalLabel = (TextView) view.findViewById(R.id.tv_membershipcard_detail_offer_history_times_total_label);
        timesTotalValue = (TextView) view.findViewById(R.id.tv_membershipcard_detail_offer_history_times_total);
        timesNeedLabel = (TextView) view.findViewById(R.id.tv_membershipcard_detail_offer_history_times_need_label);
        timesNeedValue = (TextView) view.findViewById(R.id.tv_membershipcard_detail_offer_history_times_need);
        amountTotalLabel = (TextView) view.findViewById(R.id.tv_membershipcard_detail_offer_history_amount_total_label);
        amountTotalValue = (TextView) view.findViewById(R.id.tv_membershipcard_detail_offer_history_amount_total);
        amountNeedLabel = (TextView) view.findViewById(R.id.tv_membershipcard_detail_offer_history_amount_need_label);
        amountNeedValue = (TextView) view.findViewById(R.id.tv_membershipcard_detail_offer_history_amount_need);

        timesNeedRow =  (RelativeLayout) view.findViewById(R.id.rl_membershipcard_detail_offer_history_times_need_label);
        amountNeedRow =  (RelativeLayout) view.findViewById(R.id.rl_membershipcard_detail_offer_history_amount_need_label);
        timesTotalRow =  (RelativeLayout) view.findViewById(R.id.rl_membershipcard_detail_offer_history_times_total);
        amountTotalRow =  (RelativeLayout) view.findViewById(R.id.rl_membershipcard_detail_offer_history_amount_total);

        emptyView = (TextView) view.findViewById(R.id.tv_membershipcard_detail_offer_history_empty);
        contentLayout = (LinearLayout) view.findViewById(R.id.ll_membershipcard_detail_offer_history_content);

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // bindData runs here, after onViewCreated, so every view field it touches is already
        // assigned; calling it earlier would dereference null views.
        bindData();

    }

    /**
     * Only replaces the stored arguments; the screen changes only when bindData runs again, and
     * that call needs the views from onViewCreated.
     */
    public void setOffer(MembershipCardOfferDTO o, boolean isApply) {

        getArguments().putSerializable("rquestCode", o);
        getArguments().putBoolean("isApply", isApply);
    }

    public void bindData() {
        // When isApply is true, an offer must be stored under "rquestCode", because it is used
        // below without a null check.
        MembershipCardOfferDTO offer = (MembershipCardOfferDTO) getArguments().getSerializable("rquestCode");
        // getBoolean returns false for a missing key, so an unset flag falls into the empty-view
        // branch.
        boolean isApply = getArguments().getBoolean("isApply");
        if (isApply) {
            contentLayout.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
            totalValue.setText(levelName(offer.getCurrentLevel()));
            // A negative order count hides only the total row; this branch leaves the need row
            // alone, so it keeps whatever visibility it last had.
            if (offer.getOrderCount() < 0) {
                timesTotalRow.setVisibility(View.GONE);
            }
            else {
                timesTotalRow.setVisibility(View.VISIBLE);
                timesTotalValue.setText(String.valueOf(offer.getOrderCount()));
                // The need row and its value appear only for a positive count: 2 orders needed
                // shows "2", while 0 hides both.
                showRow(offer.getOrderNeeded(), String.valueOf(offer.getOrderNeeded()), timesNeedRow, timesNeedValue);
            }

            // Spend follows the same scheme: a negative total hides the total row, and otherwise
            // showRow decides the need row.
            if (offer.getAmountTotal() < 0) {
                amountTotalRow.setVisibility(View.GONE);
            }
            else {
                amountTotalRow.setVisibility(View.VISIBLE);
                // The (int) cast drops any fractional part before the money_flag_value format,
                // e.g. 150.8 is shown as 150.
                amountTotalValue.setText(getString(R.string.money_flag_value, (int) offer.getAmountTotal()));
                showRow(offer.getAmountNeeded(), getString(R.string.money_flag_value, offer.getAmountNeeded()), amountNeedRow, amountNeedValue);
            }
        }
        else {
            contentLayout.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Hides both the row and its value when value is below 1 (zero or negative), and otherwise
     * shows them with text; the caller builds text before this check, so it is formatted even when
     * hidden.
     */
    private void showRow(int value, String text, View label, TextView tv) {
        if (value < 1) {
            label.setVisibility(View.GONE);
            tv.setVisibility(View.GONE);
        }
        else {
            label.setVisibility(View.VISIBLE);
            tv.setVisibility(View.VISIBLE);
            tv.setText(text);
        }
    }

    /**
     * Maps level ids to card names: 2 is gold, 3 platinum and 4 titanium; 1 and any other id,
     * including 0 or a negative, fall back to the standard card name.
     */
    private String levelName(int levelId) {
        switch (levelId) {
            case 3:{
                return getResources().getString(R.string.rfcards_platinum_card);
            }
            case 2: {
                return getResources().getString(R.string.rfcards_gold_card);
            }
            case 4: {
                return getResources().getString(R.string.rfcards_titanium_card);
            }
            case 1:
            default: {
                return getResources().getString(R.string.rfcards_standard_card);
            }
        }
    }
}
