package com.cysario.fly.compatibility.coupon;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import java.io.Serializable;

// Opens the content page of the tapped coupon
class CouponStoreCouponListActivity$1
  implements AdapterView.OnItemClickListener
{
  final CouponStoreCouponListActivity activity;

  CouponStoreCouponListActivity$1(CouponStoreCouponListActivity activity)
  {
    this.activity = activity;
  }

  /**
   * The row position indexes coupons directly. This holds because the adapter is built from that
   * same list, in the same order.
   */
  @Override
  public void onItemClick(AdapterView<?> parent, View view, int position, long id)
  {
    Intent intent = new Intent(this.activity, CouponContentActivity.class);
    intent.putExtra("coupon_item", (Serializable)this.activity.coupons.get(position));
    this.activity.startActivity(intent);
  }
}
