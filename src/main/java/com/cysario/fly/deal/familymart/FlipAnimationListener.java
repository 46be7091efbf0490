package com.cysario.fly.deal.familymart;

import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

import com.cysario.fly.deal.product.FlipAnimation;

/**
 * Second half of a luck cell's flip: while the card is edge-on its first face is swapped for the
 * second, it turns back in from 270 to 360 degrees, then starts the cell's endless swing.
 */
public class FlipAnimationListener implements Animation.AnimationListener {
    private final FamilyMartView view;

    public FlipAnimationListener(FamilyMartView view) {
        this.view = view;
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        float centerX = view.whatLayout.getWidth() / 2.0f;
        float centerY = view.whatLayout.getHeight() / 2.0f;
        view.luckImage1.setVisibility(View.GONE);
        view.luckImage2.setVisibility(View.VISIBLE);
        FlipAnimation rotation = new FlipAnimation(270, 360, centerX, centerY, 310.0f, false);
        rotation.setDuration(500);
        rotation.setFillAfter(true);
        rotation.setInterpolator(new AccelerateInterpolator());
        rotation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationEnd(Animation a) {
                // ends at -10 px, where swingForwardListener's first move begins
                TranslateAnimation anim = new TranslateAnimation(0, 0, 0, -10);
                anim.setDuration(500);
                view.whatLayout.setAnimation(anim);
                anim.startNow();
                anim.setAnimationListener(view.swingForwardListener);
            }

            @Override
            public void onAnimationStart(Animation a) {
            }

            @Override
            public void onAnimationRepeat(Animation a) {
            }
        });
        view.whatLayout.startAnimation(rotation);
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }
}
