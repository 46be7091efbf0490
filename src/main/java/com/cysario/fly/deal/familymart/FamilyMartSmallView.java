/*
 * Row view for the small display mode that inflates its item layout and shows a default or loaded
 * image. After setting the image, it sizes animationLayout and onlyLayout from the measured
 * heights of the image and the countdown block. When either height is still 0 because the row has
 * not been measured, the fixed height of 311 is used instead.
 */
package com.cysario.fly.deal.familymart;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.cysario.fly.app.image.ImageLoader;
import com.teldebex.e7plife.R;

public class FamilyMartSmallView extends FamilyMartView {

    /**
     * Fallback for the combined image and countdown height when nothing has been measured yet.
     */
    private int fixedHeight = 311;

    public FamilyMartSmallView(Context context) {
        super(context);
    }

    public FamilyMartSmallView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FamilyMartSmallView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onInit(Context context) {
        inflate(context, R.layout.familys_small_item, this);
    }

    @Override
    public void setDefaultImage(Context context) {

        image.setImageDrawable(context.getResources().getDrawable(R.drawable.defaultimg_line));


        RelativeLayout countdown = (RelativeLayout)findViewById(R.id.llv_deal_list_countdown);

        // 先判斷高度證明是否以抓在layout裡面 如果沒有0 就用原本的固定高度
        if((image.getHeight() != 0) && (countdown.getHeight() != 0))
        {
            // For example, an image of 300 and a countdown of 40 give animationLayout 343 and
            // onlyLayout 345.
            animationLayout.getLayoutParams().height = image.getHeight() + countdown.getHeight() + 3;
            // onlyLayout 可以固定高度, 避免原圖與置換圖片高度不一致.
            // 判斷依據為中間框線高度為5
            ViewGroup.LayoutParams onlyParams = onlyLayout.getLayoutParams();
            int imageHeight = image.getHeight();
            onlyParams.height = countdown.getHeight() + imageHeight + 5;
        }
        else
        {
            // With the fallback, animationLayout gets 314 and onlyLayout gets 316.
            animationLayout.getLayoutParams().height = fixedHeight + 3;
            onlyLayout.getLayoutParams().height = fixedHeight + 5;
        }
    }

    @Override
    public void setImage(final Context context, final String url) {
        ImageLoader imgLoader = new ImageLoader();
        imgLoader.loadUrl(context, url, image, R.drawable.defaultimg_line,false);

        // The heights are read right after the load call, using the same rule and fallback as
        // setDefaultImage.
        RelativeLayout countdown = (RelativeLayout)findViewById(R.id.llv_deal_list_countdown);

        // As in setDefaultImage, the fixed height is used when the heights are not yet measured.
        if((image.getHeight() != 0) && (countdown.getHeight() != 0))
        {
            animationLayout.getLayoutParams().height = image.getHeight() + countdown.getHeight() + 3;
            // onlyLayout 可以固定高度, 避免原圖與置換圖片高度不一致.
            // 判斷依據為中間框線高度為5
            onlyLayout.getLayoutParams().height = image.getHeight() + countdown.getHeight() + 5;
        }
        else
        {
            animationLayout.getLayoutParams().height = fixedHeight + 3;
            onlyLayout.getLayoutParams().height = fixedHeight + 5;
        }
    }
}
