/*
 * Shows two bulleted lists, activity lines and remark lines, taken from an ActiveDTO stored in the
 * arguments under "rquestCode". onCreateView inflates the themed layout, registers it with
 * setRootView and caches both containers and their subtitles. onActivityCreated then fills them
 * through fillDescriptions. setActiveData only replaces the stored DTO, so fillDescriptions must
 * be called again afterwards, and only once the views exist.
 */
package com.cysario.fly.membershipcard.deposit;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cysario.fly.ProgressFragment;
import com.cysario.fly.app.image.FadingImageView;
import com.cysario.fly.app.utility.FlyTextUtils;
import com.cysario.fly.membershipcard.detail.model.ActiveDTO;
import com.teldebex.e7plife.R;

public class DepositRuleFragment extends ProgressFragment {

	/**
	 * Each container holds one inflated TextView per non-empty entry. Its subtitle is shown only
	 * while the container has at least one child.
	 */
	private LinearLayout activityContainer;
	private TextView activitySubtitle;
	private LinearLayout remarkContainer;
	private TextView remarkSubtitle;
	
	public static DepositRuleFragment newInstance(ActiveDTO data, int theme) {
		DepositRuleFragment frag = new DepositRuleFragment();
		frag.setPageTheme(theme);
		frag.getArguments().putSerializable("rquestCode", data);
		return frag;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// The layout is inflated with the page theme given to newInstance.
		LayoutInflater themedInflater = createThemedInflater(getContext(), getPageTheme());
		
		View view = themedInflater.inflate(R.layout.membershipcard_deposit_rule_fragment, container, false);
		setRootView(view);
		
		FadingImageView header = (FadingImageView) view.findViewById(R.id.iv_membershipcard_detail_deposit_header);
		
		activitySubtitle = (TextView) view.findViewById(R.id.tv_membershipcard_detail_deposit_activity_subtitle);
		activityContainer = (LinearLayout) view.findViewById(R.id.ll_membershipcard_detail_deposit_activity_description);
		remarkSubtitle = (TextView) view.findViewById(R.id.tv_membershipcard_detail_deposit_remark_subtitle);
		remarkContainer = (LinearLayout) view.findViewById(R.id.ll_membershipcard_detail_deposit_remark_description);
		
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		fillDescriptions();
	}

	public void setActiveData(ActiveDTO activeData) {
		getArguments().putSerializable("rquestCode", activeData);
	}
	
	/**
	 * Rebuilds both lists from the stored DTO. getActive and getRemark are iterated directly, so
	 * both must be non-null.
	 */
	public void fillDescriptions() {
		ActiveDTO activeData = (ActiveDTO) getArguments().getSerializable("rquestCode");

		// Clearing first makes repeated calls replace the bullets instead of appending duplicates.
		activityContainer.removeAllViews();
		for (String s : activeData.getActive()) {
			// Entries that FlyTextUtils.isNullOrEmpty flags are skipped and add no bullet.
			if (! FlyTextUtils.isNullOrEmpty(s)) {
				// A new item layout is inflated for each entry with no parent, and only its
				// TextView is kept and added.
				TextView tv = (TextView) View.inflate(getContext(), R.layout.membershipcard_detail_item_description_view, null)
						.findViewById(R.id.tv_rfcards_card_item_description);
				// The entry is placed into the membershipcard_bullet_point format string.
				tv.setText(getString(R.string.membershipcard_bullet_point, s));
				activityContainer.addView(tv);
			}
		}
		// The subtitle depends on what survived filtering, not on the list length. A list holding
		// only empty strings leaves the subtitle GONE.
		if (activityContainer.getChildCount() == 0) {
			activitySubtitle.setVisibility(View.GONE);
		} else {
			activitySubtitle.setVisibility(View.VISIBLE);
		}
        
		// Remarks follow the same clear, filter and show-subtitle steps as the activity list.
		remarkContainer.removeAllViews();
		for (String s : activeData.getRemark()) {
			if (! FlyTextUtils.isNullOrEmpty(s)) {
				TextView tv = (TextView) View.inflate(getContext(), R.layout.membershipcard_detail_item_description_view, null)
						.findViewById(R.id.tv_rfcards_card_item_description);
				tv.setText(getString(R.string.membershipcard_bullet_point, s));
				remarkContainer.addView(tv);
			}
		}
		if (remarkContainer.getChildCount() == 0) {
			remarkSubtitle.setVisibility(View.GONE);
		} else {
			remarkSubtitle.setVisibility(View.VISIBLE);					
		}
	}
}
