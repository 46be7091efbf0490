package com.cysario.fly.deal.familymart;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.cysario.fly.app.image.ImageLoader;
import com.teldebex.e7plife.R;

/**
 * Large-mode list row. Its fixed height of 598 is used while only the default image is shown.
 */
public class FamilyMartLargeView extends FamilyMartView {

    private static Double sImageHeight = null;
    private int fixedHeight = 598;

    public FamilyMartLargeView(Context context) {
        super(context);
    }

    public FamilyMartLargeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FamilyMartLargeView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onInit(Context context) {
        inflate(context, R.layout.familys_large_item, this);
    }

    @Override
    protected void onImageViewReady(ImageView iv, Context context) {
        // below API 18 the image height is derived from the screen width (480:267)
        if (Build.VERSION.SDK_INT < 18) {
            // Computed once per process from the first context and shared by every row. For
            // example, 480 px wide at density 1.0 gives 474 px usable, so 267*474/480 = 263.6,
            // stored as 263.
            if (sImageHeight == null) {
                DisplayMetrics dm = context.getResources().getDisplayMetrics();
                double width = dm.widthPixels - 6 * dm.density;
                sImageHeight = 267 * width / 480;
            }

            ViewGroup.LayoutParams lp = iv.getLayoutParams();
            lp.height = sImageHeight.intValue();
        }
    }

    @Override
    public void setDefaultImage(Context context) {
        image.setImageDrawable(context.getResources().getDrawable(R.drawable.defaultimg_grid));
        animationLayout.getLayoutParams().height = fixedHeight;
        onlyLayout.getLayoutParams().height = fixedHeight;
    }

    @Override
    public void setImage(final Context context, final String url) {
        ImageLoader imgLoader = new ImageLoader();
        imgLoader.loadUrl(context, url, image, R.drawable.defaultimg_grid,false);

        // After 200 ms both layouts take the image's measured height, and the row is laid out
        // again with it (a picture that came sooner has already laid it out at the fixed height).
        // If the image has not been laid out yet, this height is 0.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                animationLayout.getLayoutParams().height = image.getHeight();
                onlyLayout.getLayoutParams().height = image.getHeight();
                onlyLayout.requestLayout();
            }
        }, 200);
    }
}
