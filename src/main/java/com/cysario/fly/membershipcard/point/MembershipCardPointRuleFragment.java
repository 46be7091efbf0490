/*
 * Tab fragment showing a point program's rules: a collect-rule description plus bulleted lists of
 * exchange rules and remarks. The PointActiveDTO sits in the arguments bundle under one key;
 * newInstance and setData write it, and refreshRules reads it and rebuilds the views. refreshRules
 * runs once from onActivityCreated and again when the host pushes new data, so it clears both
 * lists before filling them.
 */
package com.cysario.fly.membershipcard.point;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cysario.fly.ProgressFragment;
import com.cysario.fly.app.image.FadingImageView;
import com.cysario.fly.app.utility.FlyTextUtils;
import com.cysario.fly.membershipcard.detail.model.PointActiveDTO;
import com.teldebex.e7plife.R;

public class MembershipCardPointRuleFragment extends ProgressFragment {

    private TextView descriptionView;
    private TextView usageTitleView;
    private LinearLayout usageContainer;
    private TextView remarkTitleView;
    private LinearLayout remarkContainer;

    public static MembershipCardPointRuleFragment newInstance(PointActiveDTO data, int currentTheme) {
        MembershipCardPointRuleFragment fragment = new MembershipCardPointRuleFragment();
        fragment.setPageTheme(currentTheme);
        // The rules live in the getArguments() bundle under "rquestCode"; setData overwrites the same key.
        Bundle args = fragment.getArguments();
        args.putSerializable("rquestCode", data);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.membershipcard_point_rule_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        FadingImageView headerImageView = view.findViewById(R.id.iv_membershipcard_detail_point_header);

        TextView subtitleView = view.findViewById(R.id.tv_membershipcard_detail_point_activity_subtitle);
        descriptionView = view.findViewById(R.id.tv_membershipcard_detail_point_activity_description);

        usageTitleView = view.findViewById(R.id.tv_membershipcard_detail_point_usage_subtitle);
        usageContainer = view.findViewById(R.id.ll_membershipcard_detail_point_usage_description);

        remarkTitleView = view.findViewById(R.id.tv_membershipcard_detail_point_remark_subtitle);
        remarkContainer = view.findViewById(R.id.ll_membershipcard_detail_point_remark_description);
    }

    // After onViewCreated, whose views refreshRules fills.
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        refreshRules();
    }

    /**
     * Uses the views cached in onViewCreated and requires the rules DTO and its collect rule,
     * exchange list and remark list to be non-null, since each is dereferenced without a check.
     */
    public void refreshRules() {

        PointActiveDTO rules = (PointActiveDTO) getArguments().getSerializable("rquestCode");

        // trim is applied before the empty check, so a whitespace-only rule shows the empty hint;
        // the untrimmed text is what gets displayed otherwise.
        if (FlyTextUtils.isNullOrEmpty(rules.getCollectRule().trim())) {
            descriptionView.setText(R.string.hint_point_rule_empty);
        } else {
            descriptionView.setText(rules.getCollectRule());
        }

        // Clearing first keeps repeated refreshes from stacking duplicate bullets.
        usageContainer.removeAllViews();
        for (String item : rules.getExchangeRule()) {
            // Null or empty entries are skipped; unlike the collect rule, items are not trimmed
            // first.
            if(FlyTextUtils.isNullOrEmpty(item)) {
                continue;
            }
            View itemView = View.inflate(getActivity(), R.layout.membershipcard_detail_item_description_view, null);
            TextView itemTextView = itemView.findViewById(R.id.tv_rfcards_card_item_description);
            itemTextView.setText(getString(R.string.membershipcard_bullet_point, item));
            usageContainer.addView(itemTextView);
        }

        // The section title follows the number of bullets actually added, so a list such as ["",
        // "A"] adds one child and keeps the title visible, while ["", null] hides it.
        if (usageContainer.getChildCount() == 0) {
            usageTitleView.setVisibility(View.GONE);
        } else {
            usageTitleView.setVisibility(View.VISIBLE);
        }

        // Same clear, skip and title rule as the exchange list, applied to remarks.
        remarkContainer.removeAllViews();
        for (String item : rules.getRemark()) {
            if(FlyTextUtils.isNullOrEmpty(item)) {
                continue;
            }
            View itemView = View.inflate(getActivity(), R.layout.membershipcard_detail_item_description_view, null);
            TextView itemTextView = itemView.findViewById(R.id.tv_rfcards_card_item_description);
            itemTextView.setText(getString(R.string.membershipcard_bullet_point, item));
            remarkContainer.addView(itemTextView);
        }

        if (remarkContainer.getChildCount() == 0) {
            remarkTitleView.setVisibility(View.GONE);
        } else {
            remarkTitleView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Only replaces the stored DTO; call refreshRules afterwards to redraw.
     */
    public void setData(PointActiveDTO data) {
        getArguments().putSerializable("rquestCode", data);
    }
}
