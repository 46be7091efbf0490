/*
 * Compound row view that inflates a layout into itself, showing a title, description and icon
 * taken from XML attributes, plus a group of user icons and a count text set at run time. The
 * three-argument constructor reads the attributes first and only then calls initViews, because
 * initViews writes those stored values into the inflated views. The icon and count setters forward
 * to the inflated children and log any exception, so a failed inflation leaves the row blank
 * rather than crashing the caller.
 */
package com.cysario.fly.mgm.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cysario.fly.app.utility.LogUtils;
import com.teldebex.e7plife.R;
import com.teldebex.e7plife.StyleableAttrs;

public class GroupIconItemView extends RelativeLayout {

    private LayoutInflater inflater;

    private String description;

    private int iconResId;

    private String title;

    UserIconGroupView iconGroup;
    TextView countView;

    public GroupIconItemView(Context context) {
        this(context, null);
    }

    public GroupIconItemView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GroupIconItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        TypedArray typedArray = context.obtainStyledAttributes(attrs, StyleableAttrs.myManagerItemView, defStyleAttr, 0);
        try {

            // Attribute indices follow the myManagerItemView styleable order
            title = typedArray.getString(2);
            description = typedArray.getString(0);
            iconResId = typedArray.getResourceId(1, 0);

        } finally {
            // The finally block releases the styled array even when reading an attribute throws.
            typedArray.recycle();
        }
        initViews(context);
    }

    private void initViews(Context context) {
        try {
            if (inflater == null) {
                inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            }
            // Passing this as root attaches the inflated layout as children of this
            // RelativeLayout, so the lookups below search those children.
            View v = inflater.inflate(R.layout.group_icon_item_view, this);
            TextView tvTitle = (TextView) v.findViewById(R.id.tv_name);
            TextView tvDescription = (TextView) v.findViewById(R.id.tv_description);
            ImageView ivIcon = (ImageView) v.findViewById(R.id.iv_icon);
            iconGroup = (UserIconGroupView) v.findViewById(R.id.icon_group);
            countView = (TextView) v.findViewById(R.id.tv_count);


            tvTitle.setText(title);
            tvDescription.setText(description);
            ivIcon.setImageResource(iconResId);

        } catch (Exception e) {
            LogUtils.logException(e);
        }
    }

    public void setIconBitmap(Bitmap icon) {
        try {
            iconGroup.addBitmapIcon(icon);
            // postInvalidate queues the redraw through the view's message queue, so a newly added
            // icon is drawn even when this is called off the UI thread.
            iconGroup.postInvalidate();
        } catch (Exception e) {
            LogUtils.logException(e);
        }

    }

    public void setIconDrawable(Drawable drawable) {
        try {
            iconGroup.addDrawableIcon(drawable);
            iconGroup.postInvalidate();
        } catch (Exception e) {
            LogUtils.logException(e);
        }
    }

    public void clearIcon() {
        try {
            iconGroup.clearIcons();
        } catch (Exception e) {
            LogUtils.logException(e);
        }
    }

    public int getIconSize() {
        // Returns 0 when inflation failed and iconGroup was never assigned, relying on a null
        // check instead of the catch the setters use.
        return iconGroup != null ? iconGroup.getIconSize() : 0;
    }

    public void setCountString(String countString) {
        try {
            countView.setText(countString);
        } catch (Exception e) {
            LogUtils.logException(e);
        }
    }
}
