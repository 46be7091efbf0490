/*
 * Animation that turns a view about its vertical axis between two angles while moving it along the
 * depth axis, pivoting at a given point. Each frame's matrix comes from a Camera made in
 * initialize, which the framework calls before applyTransformation.
 */
package com.cysario.fly.deal.product;

import android.graphics.Camera;
import android.graphics.Matrix;
import android.view.animation.Animation;
import android.view.animation.Transformation;

public class FlipAnimation extends Animation {

    private float fromDegrees;
    private float toDegrees;

    private float centerX;
    private float centerY;
    private float depth;

    private boolean reverse;
    private Camera camera;

    public FlipAnimation(float fromDegrees, float toDegrees, float centerX, float centerY, float depth, boolean reverse) {
        this.fromDegrees = fromDegrees;
        this.toDegrees = toDegrees;
        this.centerX = centerX;
        this.centerY = centerY;
        this.depth = depth;
        this.reverse = reverse;
    }

    @Override
    public void initialize(int width, int height, int parentWidth, int parentHeight) {
        super.initialize(width, height, parentWidth, parentHeight);
        this.camera = new Camera();
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {

        final float centerX = this.centerX;
        final float centerY = this.centerY;
        final Camera camera = this.camera;
        final Matrix matrix = t.getMatrix();
        float tfromDegrees = this.fromDegrees;
        float ttoDegrees = this.toDegrees;
        // Linear blend: from 0 to 90 degrees at time 0.5 gives 45.
        float degrees = tfromDegrees + ((ttoDegrees - tfromDegrees) * interpolatedTime);

        camera.save();
        // Forward runs go from full depth to none and reverse runs go the other way: depth 300 at
        // time 0.25 gives 225 forward and 75 reverse.
        if (reverse)
            camera.translate(0.0f, 0.0f, depth * interpolatedTime);
        else
            camera.translate(0.0f, 0.0f, depth * (1.0f - interpolatedTime));

        camera.rotateY(degrees);
        camera.getMatrix(matrix);
        camera.restore();

        // Moving the pivot to the origin first and back afterwards makes the turn happen about
        // (centerX, centerY).
        matrix.preTranslate(-centerX, -centerY);
        matrix.postTranslate(centerX, centerY);
    }
}
