package com.cysario.fly.compatibility.coupon;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

// Opens the store address in a map view
class CouponContentStoreInfoActivity$1
  implements View.OnClickListener
{
  final CouponContentStoreInfoActivity activity;
  final String link;

  CouponContentStoreInfoActivity$1(CouponContentStoreInfoActivity activity, String link)
  {
    this.activity = activity;
    this.link = link;
  }

  /**
   * Parses the map URI built by the activity. ACTION_VIEW lets whichever installed app handles
   * that URI open it.
   */
  @Override
  public void onClick(View view)
  {
    Uri uri = Uri.parse(this.link);
    Intent intent = new Intent("android.intent.action.VIEW", uri);
    this.activity.startActivity(intent);
  }
}
