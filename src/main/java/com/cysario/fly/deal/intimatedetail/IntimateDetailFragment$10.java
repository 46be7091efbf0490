package com.cysario.fly.deal.intimatedetail;

import android.view.View;

class IntimateDetailFragment$10 implements View.OnClickListener {
  final IntimateDetailFragment fragment;
  
  IntimateDetailFragment$10(IntimateDetailFragment fragment) {
    this.fragment = fragment;
  }
  
  @Override
  public void onClick(View view) {
    // The clicked view's id tells onShareAction which share option was picked.
    this.fragment.onShareAction(view.getId());
  }
}
