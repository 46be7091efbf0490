/*
 * Grid of text tags built as styled TextViews: colors, corner radius, border width, paddings,
 * margins, text size and a preview count come from XML attributes, and each tag gets a rounded,
 * bordered background drawn from those values. Callers fill the grid through setStringTags with
 * literal labels or setTags with string resource ids; both clear existing tags and then go through
 * addTag. Every tag shares one click listener that reports the tag's text to the TagClickListener
 * set by setTagOnClickListener. In the layout editor the constructor adds sample tags so the view
 * can be previewed.
 */
package com.cysario.fly.mgm.widget;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cysario.fly.app.utility.BitmapUtils;
import com.cysario.fly.app.utility.LogUtils;
import com.cysario.fly.deal.product.DealTagEnum;
import com.cysario.fly.widget.AutoGridLayout;
import com.teldebex.e7plife.R;
import com.teldebex.e7plife.StyleableAttrs;

import java.util.ArrayList;

/**
 * 標籤群組
 */
public class TagGroupView extends AutoGridLayout {

    /**
     * 標籤點擊事件
     */
    public interface TagClickListener {

        void onTagClick(String tag);
    }

    /**
     * 文字顏色
     */
    private int textColor = 0;

    /**
     * 內部背景顏色
     */
    private int backgroundColor = 0;

    /**
     * 外部線條顏色
     */
    private int borderColor = 0;

    /**
     * 圓角
     */
    private int cornerRadius = 0;

    /**
     * 外部線條寬度
     */
    private int borderWidth = 1;

    /**
     * Pixel paddings that addTag applies inside each tag.
     */
    private int paddingLeft = 0;
    private int paddingTop = 0;
    private int paddingRight = 0;
    private int paddingBottom = 0;

    private int marginLeft = 0;
    private int marginTop = 0;
    private int marginRight = 0;
    private int marginBottom = 0;

    /**
     * Text size in pixels; the initial 12 is always replaced in the constructor by the
     * typo_font_12 dimension or by the attribute.
     */
    private int textSize = 12;

    /**
     * Number of sample tags added in the layout editor; 0 selects the fixed sample sets instead.
     */
    private int previewCount = 0;

    /**
     * 標籤點擊事件
     */
    TagClickListener tagListener;

    public TagGroupView(Context context) {
        this(context, null);
    }

    public TagGroupView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TagGroupView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        TypedArray typedArray = context.obtainStyledAttributes(attrs, StyleableAttrs.tagView, defStyle, 0);

        // Attribute indices follow the tagView styleable order
        textColor = typedArray.getColor(2, textColor);
        backgroundColor = typedArray.getColor(0, backgroundColor);
        borderColor = typedArray.getColor(1, borderColor);

        cornerRadius = typedArray.getDimensionPixelSize(3, cornerRadius);
        borderWidth = typedArray.getDimensionPixelSize(4, borderWidth);

        paddingLeft = typedArray.getDimensionPixelSize(11, paddingLeft);
        paddingTop = typedArray.getDimensionPixelSize(13, paddingTop);
        paddingRight = typedArray.getDimensionPixelSize(12, paddingRight);
        paddingBottom = typedArray.getDimensionPixelSize(10, paddingBottom);

        marginLeft = typedArray.getDimensionPixelSize(11, marginLeft);
        marginTop = typedArray.getDimensionPixelSize(13, marginTop);
        marginRight = typedArray.getDimensionPixelSize(12, marginRight);
        marginBottom = typedArray.getDimensionPixelSize(10, marginBottom);

        previewCount = typedArray.getInteger(9, 0);

        // The dimension resource becomes the fallback, so the attribute at index 14 overrides it
        // only when set.
        textSize = getResources().getDimensionPixelSize(R.dimen.typo_font_12);

        textSize = typedArray.getDimensionPixelSize(14, textSize);

        typedArray.recycle();

        // Preview runs only in the layout editor: if any of the three color attributes is
        // non-zero, plain sample strings are added; otherwise the DealTagEnum values go through
        // setTags as string resource ids, which exercises the resource lookup path.
        if (isInEditMode()) {
            if (textColor != 0 || backgroundColor != 0 || borderColor != 0) {
                if (previewCount > 0) {
                    for (int i = 0; i < previewCount; i++) {
                        addTag("測試內容" + i);
                    }
                } else {
                    addTag("測試內容1");
                    addTag("測試內容22");
                    addTag("測試內容333");
                    addTag("測試內容4444");
                    addTag("測試內容55555");
                    addTag("測試內容666666");
                }
            } else {
                ArrayList<Integer> list = new ArrayList<Integer>();

                if (previewCount > 0) {
                    for (int i = 0; i < previewCount; i++) {
                        list.add(DealTagEnum.StorePickUp.getValue());
                    }
                } else {
                    list.add(DealTagEnum.StorePickUp.getValue());
                    list.add(DealTagEnum.OverTenThousand.getValue());
                }
                setTags(list);
            }
        }
    }

    private TextView createTagView(int backgroundColor, int textColor, int borderColor, int borderWidth, int cornerRadius, boolean isBold, String content) {

        TextView textView = new TextView(getContext());
        textView.setText(content);
        // COMPLEX_UNIT_PX is used because textSize already holds pixels from
        // getDimensionPixelSize; a scaled unit would scale it a second time.
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        // A textColor left at its default 0 is fully transparent in ARGB.
        textView.setTextColor(textColor);

        if (isBold) {
            textView.setTypeface(Typeface.DEFAULT_BOLD);
        }

        Drawable solidColor = BitmapUtils.createGradientDrawable(backgroundColor, borderWidth, borderColor, cornerRadius);
        textView.setBackgroundDrawable(solidColor);
        textView.setGravity(Gravity.CENTER_VERTICAL);

        return textView;

    }

    public void addTag(String content) {

        try {
            // addTag passes false, so tags added this way are never bold.
            TextView tagView = createTagView(backgroundColor, textColor, borderColor, borderWidth, cornerRadius, false, content);

            if (tagView != null) {

                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT
                );
                params.setMargins(marginLeft, marginTop, marginRight, marginBottom);

                tagView.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);

                // tagListener is read at click time, so setTagOnClickListener may be called before
                // or after tags are added.
                tagView.setOnClickListener(itemClickListener);

                this.addView(tagView, params);
            }
        } catch (Exception ex) {
            LogUtils.logException(ex);
        }
    }

    public void setStringTags(ArrayList<String> tags) {

        try {

            // Existing tags are removed first, so a null or empty list leaves the group empty
            // rather than unchanged.
            this.removeAllViews();

            if (tags == null || tags.size() == 0) {
                return;
            }

            for (String tag : tags) {
                addTag(tag);
            }
        } catch (Exception ex) {
            LogUtils.logException(ex);
        }
    }

    public void setTagOnClickListener(TagClickListener listener) {
        this.tagListener = listener;
    }

    public void setTags(ArrayList<Integer> tags) {

        try {
            this.removeAllViews();

            if (tags == null || tags.size() == 0) {
                return;
            }

            Resources res = getResources();

            for (Integer tag : tags) {
                // Each Integer is treated as a string resource id; an unknown id throws, the catch
                // logs it, and the loop stops with the tags added so far still shown.
                addTag(res.getString(tag));
            }
        } catch (Exception ex) {
            LogUtils.logException(ex);
        }
    }

    /**
     * Instance initializers run right after super() returns and before the constructor body, so
     * this listener already exists when the editor preview calls addTag.
     */
    View.OnClickListener itemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            try {
                if (tagListener != null) {

                    // The cast holds because addTag attaches this listener only to TextViews it
                    // created; the reported tag is the view's current text.
                    TextView text = (TextView) v;
                    tagListener.onTagClick(text.getText().toString());
                }
            } catch (Exception ex) {
                LogUtils.logException(ex);
            }
        }
    };

}
