/*
 * Shows a deposit activity's rules as two bulleted lists, each under its own subtitle. newInstance
 * puts an ActiveDTO into the arguments. onCreateView inflates the themed layout and keeps
 * references to the header image, the subtitles and the containers. onActivityCreated then calls
 * bindActive to fill the lists. updateActive only replaces the stored DTO, so a later bindActive
 * call is what shows it.
 */
package com.cysario.fly.membershipcard.deposit;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cysario.fly.BaseVuFragment;
import com.cysario.fly.app.image.FadingImageView;
import com.cysario.fly.app.utility.StringUtils;
import com.cysario.fly.membershipcard.detail.model.ActiveDTO;
import com.teldebex.e7plife.R;

public class MembershipCardDepositRuleFragment extends BaseVuFragment {

    private TextView activitySubtitle;
    private LinearLayout activityContainer;
    private TextView remarkSubtitle;
    private LinearLayout remarkContainer;
    private FadingImageView headerImage;

    public static MembershipCardDepositRuleFragment newInstance(ActiveDTO aActiveDTO, int pageTheme) {
        MembershipCardDepositRuleFragment fragment = new MembershipCardDepositRuleFragment();
        fragment.setPageTheme(pageTheme);
        fragment.getArguments().putSerializable("rquestCode", aActiveDTO);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = createThemedInflater(getActivity(), getPageTheme()).inflate(R.layout.membershipcard_deposit_rule_fragment, container, false);
        setRootView(rootView);
        headerImage = (FadingImageView) rootView.findViewById(R.id.iv_membershipcard_detail_deposit_header);
        activitySubtitle = (TextView) rootView.findViewById(R.id.tv_membershipcard_detail_deposit_activity_subtitle);
        activityContainer = (LinearLayout) rootView.findViewById(R.id.ll_membershipcard_detail_deposit_activity_description);
        remarkSubtitle = (TextView) rootView.findViewById(R.id.tv_membershipcard_detail_deposit_remark_subtitle);
        remarkContainer = (LinearLayout) rootView.findViewById(R.id.ll_membershipcard_detail_deposit_remark_description);
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        bindActive();
    }

    public void updateActive(ActiveDTO dto) {
        getArguments().putSerializable("rquestCode", dto);
    }

    /**
     * Reads the DTO from the arguments and rebuilds both containers from scratch. The loop adds
     * one bullet row per string that StringUtils.isNullOrEmpty rejects, formatted through the
     * membershipcard_bullet_point string, so blank entries produce no row.
     */
    public void bindActive() {
        ActiveDTO active = (ActiveDTO) getArguments().getSerializable("rquestCode");
        // Clearing first keeps repeated bindActive calls from stacking duplicate rows.
        activityContainer.removeAllViews();
        for (String content : active.getActive()) {
            if (StringUtils.isNullOrEmpty(content))
                continue;
            // Inflates the row layout with no parent, then adds only its description TextView to
            // the container.
            View aView = View.inflate(getActivity(), R.layout.membershipcard_detail_item_description_view, null);
            TextView aDescriptionView = (TextView) aView.findViewById(R.id.tv_rfcards_card_item_description);
            aDescriptionView.setText(getString(R.string.membershipcard_bullet_point, content));
            activityContainer.addView(aDescriptionView);
        }
        // Subtitle visibility follows the row count: an empty list, or one holding only blank
        // strings, hides the heading along with its section.
        if (activityContainer.getChildCount() == 0) {
            activitySubtitle.setVisibility(View.GONE);
        } else {
            activitySubtitle.setVisibility(View.VISIBLE);
        }
        remarkContainer.removeAllViews();
        // The remark section is built the same way as the activity section, into its own container
        // and subtitle.
        for (String content : active.getRemark()) {
            if (StringUtils.isNullOrEmpty(content))
                continue;
            View aView = View.inflate(getActivity(), R.layout.membershipcard_detail_item_description_view, null);
            TextView aDescriptionView = (TextView) aView.findViewById(R.id.tv_rfcards_card_item_description);
            aDescriptionView.setText(getString(R.string.membershipcard_bullet_point, content));
            remarkContainer.addView(aDescriptionView);
        }
        if (remarkContainer.getChildCount() == 0) {
            remarkSubtitle.setVisibility(View.GONE);
        } else {
            remarkSubtitle.setVisibility(View.VISIBLE);
        }
    }
}
