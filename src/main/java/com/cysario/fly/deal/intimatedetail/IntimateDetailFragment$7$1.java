package com.cysario.fly.deal.intimatedetail;

import android.graphics.Bitmap;
import android.view.ViewTreeObserver;

class IntimateDetailFragment$7$1 implements ViewTreeObserver.OnGlobalLayoutListener {
  final IntimateDetailFragment$7 task;
  
  final Bitmap bitmap;
  
  IntimateDetailFragment$7$1(IntimateDetailFragment$7 task, Bitmap bitmap) {
    this.task = task;
    this.bitmap = bitmap;
  }
  
  /**
   * Runs after layout, when the view's real width and height are known. The listener is never
   * removed, so every later layout pass applies the same bitmap again, even a null one.
   */
  @Override
  public void onGlobalLayout() {
    this.task.backgroundView.setW(this.task.backgroundView.getWidth());
    this.task.backgroundView.setH(this.task.backgroundView.getHeight());
    this.task.backgroundView.setPattern(this.bitmap);
  }
}
