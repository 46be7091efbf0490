package com.cysario.fly.deal.intimatedetail;

import android.view.View;

class IntimateDetailFragment$3 implements View.OnClickListener {
  final IntimateDetailFragment fragment;
  
  IntimateDetailFragment$3(IntimateDetailFragment fragment) {
    this.fragment = fragment;
  }
  
  @Override
  public void onClick(View view) {
    // This is attached only when the DTO holds more than one card.
    this.fragment.showUpdateDialog();
  }
}
