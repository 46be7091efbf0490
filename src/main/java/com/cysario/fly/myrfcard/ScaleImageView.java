/*
 * Displays one bitmap under a matrix that starts scaled to the screen width and centered
 * vertically, then lets one finger drag it and two fingers pinch-zoom it. loadBitmap must run
 * after a bitmap has been set. It calls initView, which computes the fit values that resetMatrix
 * later restores and installs the touch listener.
 */
package com.cysario.fly.myrfcard;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

public class ScaleImageView extends ImageView {
	private DisplayMetrics displayMetrics;

	private float translateX;
	private float translateY;

	private Matrix matrix = new Matrix();
	private Matrix savedMatrix = new Matrix();
	private Bitmap bitmap = null;

	private float minScale = 1f;
	private float maxScale = 3.0f;
	private float fitScale = 1.0f;

	/**
	 * 0 means no gesture, 1 a one-finger drag and 2 a two-finger pinch.
	 */
	private int touchMode = 0;
	private PointF lastTouch = new PointF();
	private PointF midPoint = new PointF();
	private float oldDistance = 1f;

	public ScaleImageView(Context context) {
		super(context);
	}

	public ScaleImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	private void calcMidPoint(PointF point, MotionEvent event) {
		float x = event.getX(0) + event.getX(1);
		float y = event.getY(0) + event.getY(1);
		point.set(x / 2, y / 2);
	}

	private void checkBounds() {
		float[] values = new float[9];
		matrix.getValues(values);

		// Scale limits apply only while pinching. MSCALE_X is the absolute scale with fitScale
		// included, so a fitScale of 2 already sits between the limits of 1 and 3.
		if (touchMode != 2)
			return;

		// check min scale value
		if (values[Matrix.MSCALE_X] < minScale) {
			resetMatrix();
		}

		// check max scale value
		if (values[Matrix.MSCALE_X] > maxScale) {
			// Above the limit the matrix goes back to its state at the start of the pinch.
			matrix.set(savedMatrix);
		}
	}

	private float spacing(MotionEvent event) {
		float x = event.getX(0) - event.getX(1);
		float y = event.getY(0) - event.getY(1);
		return (float) Math.sqrt(x * x + y * y);
	}
		
	@Override
	public void invalidate() {
		super.invalidate();
	}

	public void initView() {
		displayMetrics = getContext().getResources().getDisplayMetrics();

		setScaleType(ScaleType.MATRIX);
		setImageBitmap(bitmap);

		// For example, a 1080 by 1920 screen and a 540 by 400 bitmap give a fitScale of 2 and a
		// translateY of 960 minus 400, which is 560.
		fitScale = (float) displayMetrics.widthPixels / bitmap.getWidth();
		matrix.postScale(fitScale, fitScale);

		translateX = 0;
		translateY = displayMetrics.heightPixels / 2 - bitmap.getHeight() * fitScale / 2;
		matrix.postTranslate(translateX, translateY);

		setImageMatrix(matrix);

		this.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction() & MotionEvent.ACTION_MASK) {
					// 首點觸發
					case MotionEvent.ACTION_DOWN:
						savedMatrix.set(matrix);
						lastTouch.set(event.getX(), event.getY());
						touchMode = 1;
						break;
					// 第二點,用來 Pinch 放大縮小
					case MotionEvent.ACTION_POINTER_DOWN:
						oldDistance = spacing(event);
						// A pinch that starts with the fingers closer than 10 pixels is ignored,
						// and the gesture stays in drag mode.
						if (spacing(event) > 10f) {
							savedMatrix.set(matrix);
							calcMidPoint(midPoint, event);
							touchMode = 2;
						}
						break;
					// 偵測到移動
					case MotionEvent.ACTION_MOVE:
						if (touchMode == 1) {
							matrix.set(savedMatrix);
							matrix.postTranslate(event.getX() - lastTouch.x, event.getY() - lastTouch.y);
						} else if (touchMode == 2) {
							float newDist = spacing(event);
							if (newDist > 10f) {
								matrix.set(savedMatrix);
								// The scale is relative to savedMatrix: fingers moving from 100 to
								// 200 pixels apart double the zoom around the starting midpoint.
								float scale = newDist / oldDistance;
								matrix.postScale(scale, scale, midPoint.x, midPoint.y);
							}
						}
						break;
					case MotionEvent.ACTION_UP:
						break;
					case MotionEvent.ACTION_POINTER_UP:
						// Lifting one finger ends the gesture, and dragging resumes only with a
						// new ACTION_DOWN.
						touchMode = 0;
						break;
				}

				// update matrix
				checkBounds();
				setImageMatrix(matrix);
				return true;
			}
		});
	}

	public void loadBitmap() {
		BitmapDrawable drawable = (BitmapDrawable) getDrawable();
		if (drawable != null) {
			bitmap = drawable.getBitmap();
			this.initView();
		}
	}

	// 重設 Matrix 回到預設值
	public void resetMatrix() {
		// setScale discards all drag and zoom, then the fit values from initView are applied
		// again; before any bitmap is loaded these are still 1 and 0.
		matrix.setScale(fitScale, fitScale);
		matrix.postTranslate(translateX, translateY);
		setImageMatrix(matrix);
	}

	@Override
	public void setImageBitmap(Bitmap bm) {
		super.setImageBitmap(bm);
	}

	@Override
	public void setImageResource(int resId) {
		super.setImageResource(resId);
	}
}
