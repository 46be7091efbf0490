/*
 * Hosts the receive screen. It reads a group id and a referee id from the launching intent and
 * sets up pull-to-refresh on the receive_refresh layout. It then either shows a ReceiveFragment in
 * the connect_detail container or, when the group id is 0, leaves with a toast. Results from the
 * login activity are passed back to that fragment, tagged with the share_fb view id.
 */
package com.cysario.fly.deal.receive;

import android.content.Intent;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import android.view.View;

import com.cysario.fly.BaseActivity;
import com.cysario.fly.app.FlyApp;
import com.teldebex.e7plife.R;
import com.teldebex.e7plife.UranusEnum;

import uk.co.senab.actionbarpulltorefresh.extras.actionbarsherlock.PullToRefreshLayout;

public class ReceiveAvtivity extends BaseActivity implements
		uk.co.senab.actionbarpulltorefresh.library.listeners.OnRefreshListener {

	private int groupId = 0;
	private String refereeId = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.receive_activity);

		// A missing "GroupId" extra gives 0, which the check below treats as no data.
		groupId = getIntent().getIntExtra("GroupId", 0);
		refereeId = getIntent().getStringExtra("RefereeId");

		PullToRefreshLayout receivePullToRefreshLayout = (PullToRefreshLayout) findView(R.id.receive_refresh);
		uk.co.senab.actionbarpulltorefresh.library.ActionBarPullToRefresh.from(this)
				.allChildrenArePullable()
				.listener(this).setup(receivePullToRefreshLayout);

		if (groupId == 0) {
			// onBackPressed runs before the toast is shown, so the message appears while the
			// screen is closing.
			onBackPressed();
			FlyApp.showToast("查無此資料");
		} else {
			showReceiveFragment();
		}
	}

	private void showReceiveFragment() {

		getSupportFragmentManager()
				.beginTransaction()
				.replace(R.id.connect_detail,
						ReceiveFragment.newInstance(groupId, refereeId))
				.commit();

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		try {
			// Any exception in this block is caught and only printed, so a failing result is
			// dropped rather than crashing the activity. That includes one from mapping the
			// request code or from finding no fragment in the container.
			switch (com.cysario.fly.deal.AnywhereDoorEnum.getKey(requestCode)) {
			case LoginFacebookActivity:
				if (resultCode != RESULT_CANCELED) {
					Fragment content = getSupportFragmentManager()
							.findFragmentById(R.id.connect_detail);
					// The class is compared exactly, so only a plain ReceiveFragment receives the
					// forwarded result.
					if (content.getClass().equals(ReceiveFragment.class)) {
						((ReceiveFragment) content).onActivityResult(
								R.id.share_fb, requestCode, resultCode, data);
					}
				}
				break;
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onRefreshStarted(View view) {
	}

}
