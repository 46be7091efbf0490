/*
 * View-side operations the ad presenter calls: resources, background color, image offset, image
 * loading and display, list URL display, and closing.
 */
package com.cysario.fly.welcome;

import android.content.res.Resources;

import com.cysario.fly.callback.ResultListener;

public interface AdView extends ResultListener {
    Resources getAdResources();
    void setAdBackgroundColor(int color);
    void showPlist(String url);
    void setImageOffset(int x, int y);
    void loadImage(String url);
    void showImage();
    void close();
}
