/*
 * Draws a three-step progress bar for the pay flow, lighting the step icons and the two connectors
 * between them to match the current step. Every constructor inflates the layout and then applies
 * the default step, so the bar is drawn right after creation. Callers move it with setStep, which
 * stores the step and redraws.
 */
package com.cysario.fly.pay.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.teldebex.e7plife.R;

public class PayNavigationView extends LinearLayout {
    /**
     * Current step, kept within 1 to 3; it starts at 1, so no later step is lit.
     */
    private int step = 1;

    public PayNavigationView(Context context) {
        this(context, null);
    }

    public PayNavigationView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PayNavigationView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }

    private void initView(Context context) {
        LinearLayout.inflate(context, R.layout.pay_navigation_view, this);

        this.setStep(step);
    }

    /**
     * Step 2 lights the first connector and the second icon, and step 3 lights both. Any other
     * value, including 1, clears them all.
     */
    private void setViewStatus(final int nowStep) {
        ImageView iv_pay_step2 = (ImageView) findViewById(R.id.iv_pay_step2);
        ImageView iv_pay_step3 = (ImageView) findViewById(R.id.iv_pay_step3);
        View view1 = findViewById(R.id.view1);
        View view2 = findViewById(R.id.view2);

        if (nowStep == 2) {
            view1.setActivated(true);
            view2.setActivated(false);
            iv_pay_step2.setActivated(true);
            iv_pay_step3.setActivated(false);
        } else if (nowStep == 3) {
            view1.setActivated(true);
            view2.setActivated(true);
            iv_pay_step2.setActivated(true);
            iv_pay_step3.setActivated(true);
        } else{
            view1.setActivated(false);
            view2.setActivated(false);
            iv_pay_step2.setActivated(false);
            iv_pay_step3.setActivated(false);
        }
    }

    /**
     * @param p 1為第一頁，2為第二頁，以此類推
     */
    public void setStep(int p) {
        // Out-of-range values such as 0 or 4 leave the stored step unchanged, but the bar is still
        // redrawn with it.
        if (p >= 1 && p <= 3) {
            this.step = p;
        }
        setViewStatus(step);
    }
}
