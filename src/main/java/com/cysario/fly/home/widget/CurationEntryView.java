/*
 * Stacks full-width image buttons. Each button loads its picture from a URL and, when tapped,
 * sends analytics events and then opens its link in WebViewActivity. setCurationData rebuilds the
 * stack from a list of button infos. All buttons share one lazily built LayoutParams whose height
 * is half the screen width and whose top margin comes from setMarginPixel or setMarginRes.
 */
package com.cysario.fly.home.widget;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.cysario.fly.WebViewActivity;
import com.cysario.fly.app.image.ImageLoader;
import com.cysario.fly.app.image.ImageRequestHandle;
import com.cysario.fly.app.utility.AnalyticsTracker;
import com.cysario.fly.app.utility.LogUtils;
import com.cysario.fly.dataversion.model.AppConfigDTO;
import com.teldebex.e7plife.R;

import java.util.List;

public class CurationEntryView extends LinearLayout {


    private Context context;
    private LayoutParams layoutParams;
    private int marginTop;
    /**
     * Holds only the request of the most recently created button, because each createButton call
     * overwrites it.
     */
    private ImageRequestHandle imageTask;

    private ImageButton createButton(final AppConfigDTO.CurationEntryButtonInfoDTO button) {
        final String linkUrl = button.LinkUrl;
        String imgUrl = button.ImageUrl;
        final ImageButton ibtn = new ImageButton(getContext());
        ibtn.setLayoutParams(getLayoutParam());
        ibtn.setPadding(0, 0, 0, 0);

        ibtn.setScaleType(ImageView.ScaleType.FIT_XY);
        imageTask = new ImageLoader().loadUrlSimple(context, imgUrl, ibtn, R.color.transparent, false);

        ibtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Analytics failures are logged and do not stop the link from opening.
                try{
                    AnalyticsTracker.sendEventWithParam("首頁", "點擊活動策展1", "label", linkUrl);
                    AnalyticsTracker.trackMainEvent(linkUrl);
                }catch (Exception e){
                    LogUtils.logException(e);
                }
                Intent intent = new Intent(context, WebViewActivity.class);
                intent.putExtra("url", linkUrl);
                intent.putExtra("needBack", true);

                context.startActivity(intent);
            }
        });

        return ibtn;
    }

    public CurationEntryView(Context c) {
        this(c, null);
    }

    public CurationEntryView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CurationEntryView(Context context, AttributeSet attrs, int defaultStyle) {
        super(context, attrs, defaultStyle);
        init(context);
    }

    private void init(Context context) {
        this.context = context;
        setOrientation(VERTICAL);
        setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        setBackgroundResource(R.color.grayef);
    }

    /**
     * Built once and shared by every button. For example, a 1080 px screen width gives 1080 / 320
     * * 160 = 540 px height. The margin stored at first build is applied.
     */
    private LinearLayout.LayoutParams getLayoutParam() {
        if (layoutParams == null) {
            int finalHeight;
            finalHeight = context.getResources().getDisplayMetrics().widthPixels;
            finalHeight = (int) (finalHeight / 320f * 160);

            layoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            layoutParams.height = finalHeight;
            layoutParams.setMargins(0, marginTop, 0, 0);
        }
        return layoutParams;
    }

    /**
     * Cancels only the request held in imageTask, and does nothing before any button has been
     * created.
     */
    public void releaseImages() {
        if (imageTask != null) {
            try {
                ImageLoader.cancel(getContext(), imageTask);
            } catch (Exception e) {
                LogUtils.logException(e);
            }
        }
    }

    /**
     * menuButtons must not be null. Previous buttons are removed first, and an empty list leaves
     * the view empty.
     */
    public void setCurationData(List<AppConfigDTO.CurationEntryButtonInfoDTO> menuButtons) {
        removeAllViews();
        for (AppConfigDTO.CurationEntryButtonInfoDTO button : menuButtons) {
            addView(createButton(button));
        }

    }


    /**
     * Before the params exist, the value is only stored and is applied on first build. Afterwards
     * the shared params are updated, and every button sees the change.
     */
    public void setMarginPixel(int dpPixel) {
        marginTop = dpPixel;
        if (layoutParams != null) {
            getLayoutParam().setMargins(0, marginTop, 0, 0);
        }
    }

    /**
     * Converts a dimension resource to pixels and uses it as the top margin.
     */
    public void setMarginRes(int resId) {
        setMarginPixel(getContext().getResources().getDimensionPixelSize(resId));
    }

}
