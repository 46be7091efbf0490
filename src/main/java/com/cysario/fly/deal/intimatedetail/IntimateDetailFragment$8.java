package com.cysario.fly.deal.intimatedetail;

import com.cysario.fly.deal.intimatedetail.model.IntimateGroupLoader;
import com.cysario.fly.deal.intimatedetail.utility.ConfirmListener;

class IntimateDetailFragment$8 implements ConfirmListener {
  final IntimateDetailFragment fragment;
  
  IntimateDetailFragment$8(IntimateDetailFragment fragment) {
    this.fragment = fragment;
  }
  
  /**
   * Confirming the info dialog replaces any earlier groupLoader with a new one. The spinner is
   * turned on here and turned off by one of the fragment's result callbacks.
   */
  @Override
  public void onConfirm() {
    this.fragment.groupLoader = new IntimateGroupLoader();
    this.fragment.groupLoader.setListener(this.fragment);
    ((IntimateDetailActivity)this.fragment.activity).refreshLayout.setRefreshing(true);
    this.fragment.groupLoader.load(Integer.valueOf(((IntimateDetailActivity)this.fragment.activity).intimateDTO.getGroupId()), ((IntimateDetailActivity)this.fragment.activity).getRefereeId());
  }
}
