/*
 * Shows a variable number of text rows inside a content group, with an arrow icon that can be
 * hidden. Callers first call setInfoCount to build the rows, each tagged with its 1-based
 * position. They then fill the rows with setDataText, which finds a row by that tag.
 */
package com.cysario.fly.pay.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.teldebex.e7plife.R;

public class PayPersonalInfoView extends LinearLayout {
    Context context;
    LinearLayout contentGroup; //ll_content_group
    int textSize;
    int textColor;
    int itemSpacing;
    float density;
    ImageView arrowView;

    public PayPersonalInfoView(Context context) {
        super(context);
        this.context = context;
        initView(context);
    }

    public PayPersonalInfoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initView(context);
    }

    /**
     * 初始化畫面
     */
    private void initView(Context context) {
        this.density = getResources().getDisplayMetrics().density;
        this.itemSpacing = getResources().getDimensionPixelSize(R.dimen.space10);
        // The dimension comes back in pixels, and dividing by density gives a value that
        // setTextSize reads as sp. For example, 32 px at density 2 becomes 16, truncated to an
        // int.
        this.textSize = (int) (getResources().getDimension(R.dimen.typo_font_16) / density);
        this.textColor = getResources().getColor(R.color.pay_personal_content_text_color);

        LinearLayout.inflate(context, R.layout.pay_personal_info_view, this);
        contentGroup = (LinearLayout) findViewById(R.id.ll_content_group);
        arrowView = (ImageView) findViewById(R.id.iv_personal_info_arrow);
    }

    public void setInfoCount(int count) {
        // Existing rows are dropped first, so each call rebuilds the group; a count of zero or
        // less leaves it empty.
        contentGroup.removeAllViews();
        for (int i = 0; i < count; i++) {
            LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            //除了最後一個之外，都要設定距離下方的間距
            if (i < count - 1) {
                params.setMargins(0, 0, 0, itemSpacing);
            }
            TextView infoView = new TextView(this.context);
            infoView.setTextSize(textSize);
            infoView.setTextColor(textColor);
            infoView.setTag("InfoView" + (i + 1));  //設定ＴＡＧ好取值

            contentGroup.addView(infoView, params);
        }
    }

    public void setArrowHide(boolean p) {
        arrowView.setVisibility(p ? GONE : VISIBLE);
    }

    public void setDataText(String content, int index) {
        // The index is 1-based to match the tags, and an index with no matching row does nothing.
        // Null or empty text hides the row rather than leaving a blank line.
        TextView infoTextView = (TextView) findViewWithTag("InfoView" + index);
        if (infoTextView != null) {
            if (content == null || content.equals("")) {
                infoTextView.setVisibility(GONE);
            } else {
                infoTextView.setVisibility(VISIBLE);
                infoTextView.setText(content);
            }
        }
    }

}
