package com.cysario.fly.compatibility.coupon;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

// Opens the dialer with the store phone number
class CouponContentStoreInfoActivity$2
  implements View.OnClickListener
{
  final CouponContentStoreInfoActivity activity;
  final String link;

  CouponContentStoreInfoActivity$2(CouponContentStoreInfoActivity activity, String link)
  {
    this.activity = activity;
    this.link = link;
  }

  /**
   * ACTION_DIAL only opens the dialer with the number filled in. Unlike ACTION_CALL, it places no
   * call itself.
   */
  @Override
  public void onClick(View view)
  {
    Uri uri = Uri.parse(this.link);
    Intent intent = new Intent("android.intent.action.DIAL", uri);
    this.activity.startActivity(intent);
  }
}
