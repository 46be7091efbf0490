package com.cysario.fly.deal.intimatedetail;

import android.view.View;

class IntimateDetailFragment$5 implements View.OnClickListener {
  final IntimateDetailFragment fragment;
  
  IntimateDetailFragment$5(IntimateDetailFragment fragment) {
    this.fragment = fragment;
  }
  
  /**
   * This is reachable only when more than one store is selected. It switches the host to
   * "Fragment_More".
   */
  @Override
  public void onClick(View view) {
    ((IntimateDetailActivity)this.fragment.activity).showFragment("Fragment_More", 0);
  }
}
