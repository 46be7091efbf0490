/*
 * URLSpan that keeps the link behaviour and styling it inherits, but draws its text without an
 * underline.
 */
package com.cysario.fly.widget;

import android.text.TextPaint;
import android.text.style.URLSpan;

public class NoUnderLineSpan extends URLSpan {
    public NoUnderLineSpan(String url) {
        super(url);
    }

    @Override
    public void updateDrawState(TextPaint tp) {
        super.updateDrawState(tp);
        tp.setUnderlineText(false);
    }
}
