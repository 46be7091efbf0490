package com.cysario.fly.deal.intimatedetail;

import com.cysario.fly.deal.intimatedetail.utility.PullRefreshListener;

class IntimateDetailFragment$6 implements PullRefreshListener {
  final IntimateDetailFragment fragment;
  
  IntimateDetailFragment$6(IntimateDetailFragment fragment) {
    this.fragment = fragment;
  }
  
  /**
   * Pull progress is ignored.
   */
  @Override
  public void onPull(int step, int pos) {}
  
  /**
   * Only the pull layout is refreshed. No page data is reloaded from here.
   */
  @Override
  public void onRefresh() {
    this.fragment.pullLayout.refresh();
  }
}
