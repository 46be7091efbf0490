/*
 * LinearLayout that infers the soft keyboard from its own height. The height from the first
 * measure spec is taken as the full height, and after each layout a smaller actual height means
 * the keyboard is shown. When that inferred state changes from shown to hidden, the registered
 * listener is told. setKeyboardVisible lets callers set the flag directly.
 */
package com.cysario.fly.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.WindowManager;
import android.widget.LinearLayout;

public class KeyboardAwareLinearLayout extends LinearLayout {
    private boolean keyboardVisible = false;
    private OnKeyboardHiddenListener keyboardListener;
    private boolean wasKeyboardVisible;
    private int fullHeight;
    private boolean firstMeasure = true;

    public KeyboardAwareLinearLayout(Context context) {
        super(context);
    }

    public KeyboardAwareLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * EXACTLY and AT_MOST give the spec size; UNSPECIFIED gives 0. If the first spec is
     * UNSPECIFIED, fullHeight is 0 and no height counts as smaller.
     */
    private int getSpecHeight(int metrics) {
        final int specMode = MeasureSpec.getMode(metrics);
        final int specSize = MeasureSpec.getSize(metrics);

        switch (specMode) {
            case MeasureSpec.EXACTLY:
                return specSize;
            case MeasureSpec.AT_MOST:
                return specSize;
        }

        return 0;
    }

    private int getSpecWidth(int metrics) {
        final int specMode = MeasureSpec.getMode(metrics);
        final int specSize = MeasureSpec.getSize(metrics);

        switch (specMode) {
            case MeasureSpec.EXACTLY:
                return specSize;
            case MeasureSpec.AT_MOST:
                return specSize;
        }

        return 0;
    }

    // the layout shrinks below its first measured height while the keyboard is shown
    private void updateKeyboardState() {
        keyboardVisible = getHeight() < fullHeight;
        // Fires only on a change from shown to hidden. With a full height of 1200, layouts at
        // 1200, then 700, then 1200 call the listener once, on the last layout.
        if (wasKeyboardVisible != keyboardVisible && !keyboardVisible && keyboardListener != null) {
            keyboardListener.onKeyboardHidden();
        }
        wasKeyboardVisible = keyboardVisible;
    }

    private int getDisplayHeight() {
        final WindowManager windowManager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        return windowManager.getDefaultDisplay().getHeight();
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);

        if (!isInEditMode()) {
            updateKeyboardState();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        getSpecWidth(widthMeasureSpec);
        final int specHeight = getSpecHeight(heightMeasureSpec);

        // Only the first measure records fullHeight; later passes leave it unchanged.
        if (firstMeasure) {
            fullHeight = specHeight;

            firstMeasure = false;
        }

        measureChildren(widthMeasureSpec, heightMeasureSpec);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * Calls the listener whenever false is passed, whatever the earlier state. wasKeyboardVisible
     * is left alone, so the next layout still compares against the last measured state.
     */
    public void setKeyboardVisible(boolean keyboardVisible) {
        this.keyboardVisible = keyboardVisible;
        if (!keyboardVisible && keyboardListener != null) {
            keyboardListener.onKeyboardHidden();
        }
    }

    public void setOnKeyboardHiddenListener(OnKeyboardHiddenListener keyboardListener) {
        this.keyboardListener = keyboardListener;
    }

    public interface OnKeyboardHiddenListener {
        void onKeyboardHidden();
    }
}
