package com.cysario.fly.deal.intimatedetail;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.view.ViewTreeObserver;
import android.widget.ImageView;

import com.cysario.fly.deal.intimatedetail.utility.RFCardsCardBackgroundView;

/**
 * A one-shot download task. Mode 0 targets backgroundView and any other mode targets img, and the
 * unused target may be null.
 */
class IntimateDetailFragment$7 extends AsyncTask<String, Void, Bitmap> {
  final IntimateDetailFragment fragment;
  
  final RFCardsCardBackgroundView backgroundView;
  
  final ImageView img;
  
  final int mode;
  
  IntimateDetailFragment$7(IntimateDetailFragment fragment, int mode, RFCardsCardBackgroundView backgroundView, ImageView img) {
    this.fragment = fragment;
    this.mode = mode;
    this.backgroundView = backgroundView;
    this.img = img;
  }
  
  @Override
  protected Bitmap doInBackground(String... urls) {
    return decodeInBackground(urls);
  }
  
  /**
   * Runs on the worker thread. Only urls[0] is used, and a failed download yields null.
   */
  protected Bitmap decodeInBackground(String... urls) {
    return IntimateDetailFragment.downloadBitmap(urls[0]);
  }
  
  @Override
  protected void onPostExecute(Bitmap bitmap) {
    showBitmap(bitmap);
  }
  
  /**
   * Mode 0 paints the card background once its size is known; any other mode
   * puts the bitmap into the image view.
   */
  protected void showBitmap(Bitmap bitmap) {
    // A null bitmap is passed on as well, either to the background listener or to setImageBitmap.
    if (this.mode == 0) {
      ViewTreeObserver viewTreeObserver = this.backgroundView.getViewTreeObserver();
      IntimateDetailFragment$7$1 listener = new IntimateDetailFragment$7$1(this, bitmap);
      viewTreeObserver.addOnGlobalLayoutListener(listener);
    } else {
      this.img.setImageBitmap(bitmap);
    } 
    super.onPostExecute(bitmap);
  }
}
