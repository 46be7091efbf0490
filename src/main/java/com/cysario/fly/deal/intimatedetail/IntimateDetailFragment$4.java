package com.cysario.fly.deal.intimatedetail;

import android.view.View;

class IntimateDetailFragment$4 implements View.OnClickListener {
  final IntimateDetailFragment fragment;
  
  IntimateDetailFragment$4(IntimateDetailFragment fragment) {
    this.fragment = fragment;
  }
  
  /**
   * Switches the host to "Fragment_Detail" when the first store row is tapped.
   */
  @Override
  public void onClick(View view) {
    ((IntimateDetailActivity)this.fragment.activity).showFragment("Fragment_Detail", 0);
  }
}
