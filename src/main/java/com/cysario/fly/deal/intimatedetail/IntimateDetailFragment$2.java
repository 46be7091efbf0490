package com.cysario.fly.deal.intimatedetail;

class IntimateDetailFragment$2 implements Runnable {
  final IntimateDetailFragment fragment;
  
  IntimateDetailFragment$2(IntimateDetailFragment fragment) {
    this.fragment = fragment;
  }
  
  /**
   * Posted 500 ms after a successful apply to close the page.
   */
  @Override
  public void run() {
    ((IntimateDetailActivity)this.fragment.activity).finish();
  }
}
