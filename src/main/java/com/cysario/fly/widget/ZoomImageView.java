/*
 * Pinch-zooms and drags an image through a matrix of its own. The first pinch switches the view to
 * the MATRIX scale type, starting from the matrix the fit type produced so the image does not
 * jump. Each scale step is clamped to 1x–4x around the pinch focus, and returning to 1x resets the
 * matrix and restores the saved fit type. Drags translate the same matrix while zoomed and no
 * pinch is running.
 */
package com.cysario.fly.widget;

import android.content.Context;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * An image view the user can pinch to zoom (1x to 4x) and drag while zoomed.
 * Used to show a picture of a customer-service message in full.
 */
public class ZoomImageView extends AppCompatImageView {
    private static final float MAX_SCALE = 4f;
    private final Matrix matrix = new Matrix();
    private final ScaleGestureDetector scaleDetector;
    private float scale = 1f;
    private float lastX, lastY;
    /**
     * The scale type in use before zooming, restored at 1x; null while not zoomed.
     */
    private ScaleType fitType;

    public ZoomImageView(Context context) {
        this(context, null);
    }

    public ZoomImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                if (getScaleType() != ScaleType.MATRIX) {
                    fitType = getScaleType();
                    matrix.set(getImageMatrix());
                    setScaleType(ScaleType.MATRIX);
                }
                float factor = detector.getScaleFactor();
                // Clamps the total scale, then turns it back into a step: at 3.5x a factor of 1.5
                // would give 5.25, capped to 4, so the step is 4/3.5 ≈ 1.14.
                float next = Math.max(1f, Math.min(MAX_SCALE, scale * factor));
                factor = next / scale;
                scale = next;
                matrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
                // Zooming all the way out hits the clamp at exactly 1f, so any pan or rounding
                // drift is dropped with the reset.
                if (scale == 1f) {
                    matrix.reset();
                    if (fitType != null) {
                        setScaleType(fitType);
                        fitType = null;
                    }
                }
                setImageMatrix(matrix);
                return true;
            }
        });
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        scaleDetector.onTouchEvent(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastX = event.getX();
                lastY = event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                // Drags only while zoomed and not mid-pinch, so the fingers of a pinch do not also
                // pan the image.
                if (scale > 1f && !scaleDetector.isInProgress()) {
                    if (getScaleType() != ScaleType.MATRIX) {
                        setScaleType(ScaleType.MATRIX);
                    }
                    matrix.postTranslate(event.getX() - lastX, event.getY() - lastY);
                    setImageMatrix(matrix);
                }
                // Updated on every move, even when not dragging, so the next drag step starts from
                // the finger's current spot.
                lastX = event.getX();
                lastY = event.getY();
                break;
            default:
                break;
        }
        // Always consumes the event so the view keeps getting the rest of the gesture after
        // ACTION_DOWN.
        return true;
    }
}
