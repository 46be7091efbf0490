/*
 * A compound row view for the order detail's bottom actions, made of an icon, a caption and a
 * small notification dot. Every constructor reaches the three-argument one, which reads the XML
 * attributes first and then inflates the layout. The values read from XML are pushed into the
 * child views only after those views exist. The public setters then update the children directly.
 */
package com.cysario.fly.order.ordercontent.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;

import com.teldebex.e7plife.R;
import com.teldebex.e7plife.StyleableAttrs;

/**
 * [訂單明細] 底下功能按鈕樣式
 */
public class OrderBottomItemView extends RelativeLayout {
    private int iconRes;
    private String itemName;
    private boolean notifyDotVisible;

    private LayoutInflater inflater;
    private ImageView iconView;
    private TextView itemNameView;
    private ImageView notifyDotView;

    public OrderBottomItemView(Context context) {
        this(context, null);
    }

    public OrderBottomItemView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public OrderBottomItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // Indexes 0, 1 and 2 of the styleable array hold the dot flag, the icon resource and the
        // caption. The array is recycled in finally so it is released even if reading fails.
        final TypedArray array = context.obtainStyledAttributes(attrs, StyleableAttrs.OrderBottomItemView, defStyleAttr, 0);
        try {
            getId();
            itemName = array.getString(2);
            iconRes = array.getResourceId(1, 0);
            notifyDotVisible = array.getBoolean(0, false);
        } finally {
            array.recycle();
        }
        initView(context);
    }

    private void initView(Context context) {
        if (inflater == null)
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Inflating with this as the root attaches the layout's children to this RelativeLayout,
        // so the lookups below search this view's own children.
        final View rootView = inflater.inflate(R.layout.order_bottom_item_view, this);
        iconView = (ImageView) rootView.findViewById(R.id.ivIcon);
        // An icon id of 0, the default when the attribute is absent, leaves the layout's own
        // image, and a missing or empty caption leaves its text. The dot is always applied, so a
        // false flag hides it.
        if (iconRes != 0) {
            setIconImage(iconRes);
        }
        itemNameView = (TextView) rootView.findViewById(R.id.tvItemName);
        if (itemName != null && !itemName.equals("")) {
            setItemName(itemName);
        }
        notifyDotView = (ImageView) rootView.findViewById(R.id.ivNtfyDot);
        setNotifyDotVisible(notifyDotVisible);
    }

    private void setIconImage(final int imgRes) {
        // The drawable's bounds are set to its minimum size before the ImageView receives it.
        final Drawable drawable = ResourcesCompat.getDrawable(getResources(), imgRes, null);
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        iconView.setImageDrawable(drawable);
    }

    /**
     * Needs notifyDotView, which the constructor has already looked up through initView.
     */
    public void setNotifyDotVisible(boolean isVisible) {
        notifyDotVisible = isVisible;
        // INVISIBLE keeps the dot's space in the layout, so toggling it does not shift the icon or
        // the caption.
        if (isVisible) {
            notifyDotView.setVisibility(VISIBLE);
        } else {
            notifyDotView.setVisibility(INVISIBLE);
        }
    }

    public void setIconRes(int iconRes) {
        this.iconRes = iconRes;
        setIconImage(this.iconRes);
    }

    public void setItemName(String itemName) {
        itemNameView.setText(itemName);
    }
}
