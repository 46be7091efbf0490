package com.cysario.fly.compatibility.coupon;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import java.io.Serializable;

// Opens the detail page of the tapped store
class CouponContentStoreListActivity$1
  implements AdapterView.OnItemClickListener
{
  final CouponContentStoreListActivity activity;

  CouponContentStoreListActivity$1(CouponContentStoreListActivity activity)
  {
    this.activity = activity;
  }

  /**
   * The row position indexes storeList directly. This holds because the adapter is built from that
   * same list, in the same order.
   */
  @Override
  public void onItemClick(AdapterView<?> parent, View view, int position, long id)
  {
    Intent intent = new Intent(this.activity, CouponContentStoreInfoActivity.class);
    intent.putExtra("coupon_store_info", (Serializable)this.activity.storeList.get(position));
    this.activity.startActivity(intent);
  }
}
