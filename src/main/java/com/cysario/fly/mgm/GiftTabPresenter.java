/*
 * Presenter for a three-tab gift screen: it builds one shared tab list lazily and hands it, with
 * the selected index, to the GiftTabView, and it maps a chosen tab index to the view's send,
 * receive or where callback. A tab change first logs an analytics event and then loads the tab.
 * Every call to the view or the tracker is wrapped, so exceptions are only logged.
 */
package com.cysario.fly.mgm;

import com.cysario.fly.app.utility.LogUtils;
import com.cysario.fly.app.utility.AnalyticsTracker;
import com.cysario.fly.widget.ScrollTabSpinnerView;

import java.util.ArrayList;
import java.util.List;

public class GiftTabPresenter implements MgmMainContract {


	private GiftTabView view;
	private List<ScrollTabSpinnerView.TabItem> tabs;

	public GiftTabPresenter(GiftTabView view) {
		this.view = view;
	}


	/**
	 * Builds the list on the first call and reuses the same instance afterwards, so only the
	 * selected index changes between calls.
	 */
	private void showTabs(int index) {
		try {
			if (this.tabs == null) {
				this.tabs = new ArrayList<>();
				this.tabs.add(new ScrollTabSpinnerView.TabItem("送禮", false));
				this.tabs.add(new ScrollTabSpinnerView.TabItem("收禮", false));
				this.tabs.add(new ScrollTabSpinnerView.TabItem("禮物到哪兒", false));
 			}
			view.setTabs(this.tabs, index);
		} catch (Exception ex) {
			LogUtils.logException(ex);
		}
	}

	@Override
	public void onPageChanged(int nearestPage, int index) {
		try {
			// Only nearestPage is used; the second argument is ignored.
			showTabs(nearestPage);
		} catch (Exception ex) {
			LogUtils.logException(ex);
		}

	}

	@Override
	public void loadTabData(int index) {
		// Indices outside 0–2 fall through the switch and do nothing.
		switch (index) {
			case 0:
				try {
					view.selectSendTab();
				} catch (Exception ex) {
					LogUtils.logException(ex);
				}
				break;
			case 1:
				try {
					view.selectReceiveTab();
				} catch (Exception ex) {
					LogUtils.logException(ex);
				}
				break;
			case 2:
				try {
					view.selectWhereTab();
				} catch (Exception ex) {
					LogUtils.logException(ex);
				}
				break;

		}
	}


	@Override
	public void onTabSelected(int index, int toBeSelectedTab) {
		// Selecting the tab that is already selected goes to onTabReselected, which sends the same
		// event and reloads the tab.
		if (index == toBeSelectedTab) {
			try {
				onTabReselected(index, toBeSelectedTab);
			} catch (Exception ex) {
				LogUtils.logException(ex);
			}
			return;
		}
		try {
			AnalyticsTracker.sendEventWithParam("禮物盒", "滑動Tab", "label", String.valueOf(index));
		} catch (Exception ex) {
			try {
				LogUtils.logException(ex);
			} catch (Exception ex2) {
				LogUtils.logException(ex2);
				return;
			}
		}
		try {
			loadTabData(index);
		} catch (Exception ex) {
			LogUtils.logException(ex);
		}
	}

	@Override
	public void selectTab(final int tab) {
		try {
			// Out-of-range requests fall back to the first tab, so 3 or -1 become 0. This redraws
			// the tabs but does not call loadTabData.
			boolean isInvalidIndex = tab < 0 || tab > 2;
			int index = isInvalidIndex ? 0 : tab;
			showTabs(index);
		} catch (Exception ex) {
			LogUtils.logException(ex);
		}
	}

	@Override
	public void onTabReselected(int index, int toBeSelectedTab) {
		try {
			AnalyticsTracker.sendEventWithParam("禮物盒", "滑動Tab", "label", String.valueOf(index));
		} catch (Exception ex) {
			LogUtils.logException(ex);
		}
		try {
			loadTabData(index);
		} catch (Exception ex) {
			LogUtils.logException(ex);
		}

	}

}
