package com.cysario.fly.deal.intimatedetail;

import android.view.MenuItem;
import com.teldebex.e7plife.R;

class IntimateDetailFragment$9 implements MenuItem.OnMenuItemClickListener {
  final IntimateDetailFragment fragment;
  
  IntimateDetailFragment$9(IntimateDetailFragment fragment) {
    this.fragment = fragment;
  }
  
  @Override
  public boolean onMenuItemClick(MenuItem item) {
    // Every item click is consumed by returning true. Sharing acts only when the host has an
    // intimateDTO. shareHelper was created in onCreateOptionsMenu before this listener was set.
    switch (item.getItemId()) {
      case R.id.action_share:
        if (((IntimateDetailActivity)this.fragment.activity).intimateDTO != null)
          this.fragment.shareHelper.setShareInfo(String.valueOf(((IntimateDetailActivity)this.fragment.activity).intimateDTO.getGroupId()),
              ((IntimateDetailActivity)this.fragment.activity).intimateDTO.getSellerName(),
              ((IntimateDetailActivity)this.fragment.activity).intimateDTO.getOfferDescription())
              .setAnchorView(this.fragment.getView()).setClickListener(this.fragment.shareClickListener).show4();
        break;
      default:
        break;
    } 
    return true;
  }
}
