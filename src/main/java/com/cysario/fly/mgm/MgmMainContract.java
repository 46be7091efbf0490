/*
 * Presenter contract for the gift-box tabs: it selects and loads a tab by index, and reacts to
 * page changes and tab selections or reselections.
 */
package com.cysario.fly.mgm;

import com.cysario.fly.callback.Runnable2;

public abstract interface MgmMainContract
        extends Runnable2 {
  public abstract void loadTabData(int selectTab);

  public abstract void onPageChanged(int newIndex, int lastIndex);

  public abstract void onTabReselected(int tabPosition, int index);

  public abstract void onTabSelected(int newTab, int lastTab);

  public abstract void selectTab(int selectTab);
}
