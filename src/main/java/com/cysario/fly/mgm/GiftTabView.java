/*
 * Callbacks that GiftTabPresenter drives: one for each of tabs 0, 1 and 2, plus setTabs, which
 * receives the tab list and the selected index.
 */
package com.cysario.fly.mgm;

import com.cysario.fly.callback.ResultListener;
import com.cysario.fly.widget.ScrollTabSpinnerView;

import java.util.List;

public interface GiftTabView extends ResultListener {

	void selectReceiveTab();

	void selectWhereTab();

	void selectSendTab();

	void setTabs(List<ScrollTabSpinnerView.TabItem> tabs, int currentSelectedIndex);

}
