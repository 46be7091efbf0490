/*
 * Compound view inflated from barcode_item that shows a code as a barcode image with its text
 * below and an optional PIN line. setCode picks the barcode kind from the code length and a resize
 * flag, and renders a bitmap through BarcodeGenerator sized from the screen metrics. Any failure
 * while rendering is logged, not thrown.
 */
package com.cysario.fly.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cysario.fly.app.utility.BarcodeGenerator;
import com.cysario.fly.app.utility.FlyTextUtils;
import com.cysario.fly.app.utility.LogUtils;
import com.teldebex.e7plife.R;

public class BarcodeView extends LinearLayout {

    ImageView barcodeImage;
    TextView barcodeText;
    private String code;
    TextView pinCodeText;

    public BarcodeView(Context context) {
        this(context, null);
    }

    public BarcodeView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BarcodeView(final Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }

    private void initView(final Context context) {
        LinearLayout.inflate(context, R.layout.barcode_item, this);
        this.barcodeImage = (ImageView) findViewById(R.id.iv_barcode);
        this.barcodeText = (TextView) findViewById(R.id.tv_barcode);
        this.pinCodeText = (TextView) findViewById(R.id.tvPinCode);

        // In the layout editor, one of two sample codes of different lengths is picked at random,
        // so either rendering path can be previewed.
        if (isInEditMode()) {
            String barcode = "";
            if (Math.random() > 0.5) {
                barcode = "3002000100015";
            } else {
                barcode = "300020001000101510";
            }
            setCode(barcode, false);
        }
    }

    public String getCode() {
        return this.code;
    }

    /**
     * The text is set before rendering, so it shows even when bitmap generation throws. A
     * 13-character code uses createBarcode at full screen width and one sixth of that as height,
     * e.g. 1080 px wide gives 180 px high. Other lengths use the wide Code 128 generator when
     * shouldResize is true and Code 39 otherwise. A null code throws at length() inside the try
     * and is only logged.
     */
    public void setCode(String code, boolean shouldResize) {
        this.code = code;
        this.barcodeText.setText(code);
        try {
            final DisplayMetrics metrics = getResources().getDisplayMetrics();
            if (code.length() == 13) {
                int barcodeWidth = metrics.widthPixels;
                int barcodeHeight = (int) (barcodeWidth / 6f);
                this.barcodeImage.setImageBitmap(BarcodeGenerator.createBarcode(code,
                        barcodeWidth, barcodeHeight));
            } else if (shouldResize) {
                this.barcodeImage.setImageBitmap(BarcodeGenerator.createCode128Wide(code,
                        metrics));
            } else {
                this.barcodeImage.setImageBitmap(BarcodeGenerator.createCode39(code,
                        metrics));
            }
        } catch (Exception e) {
            LogUtils.logException(e);
        }
    }

    /**
     * A null or empty PIN hides the line; otherwise the line shows the localized label, a space
     * and the PIN.
     */
    public void setPinCode(String pinCode) {
        if (pinCode != null && pinCode.length() > 0) {
            this.pinCodeText.setVisibility(View.VISIBLE);
            this.pinCodeText.setText(FlyTextUtils.getResourceString(R.string.coupongroup_fmcoffee_pin_code_text) + " " + pinCode);
        } else {
            this.pinCodeText.setVisibility(View.GONE);
        }
    }
}
