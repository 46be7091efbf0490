/*
 * A LinearLayout row that reads a title, description and icon resource from XML attributes,
 * inflates the mymanager_item layout into itself, and fills its name, description and icon views.
 * All three constructors chain into the three-argument one. That constructor reads the attributes
 * before calling initView, because initView uses the fields they set.
 */
package com.cysario.fly.membercenter.setting;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.teldebex.e7plife.R;
import com.teldebex.e7plife.StyleableAttrs;

public class MyManagerItem extends LinearLayout {

    private LayoutInflater inflater;
    private String title;
    private String description;
    private int iconResId;

    public MyManagerItem(Context context) {
        this(context, null);
    }

    public MyManagerItem(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MyManagerItem(Context context, AttributeSet attrs, int defStyleAttr) {

        super(context, attrs, defStyleAttr);

        TypedArray typedArray =
                context.obtainStyledAttributes(attrs,
                        StyleableAttrs.myManagerItemView,
                        defStyleAttr, 0);

        try {
            // Indices 2, 0 and 1 must match the order of StyleableAttrs.myManagerItemView. When an
            // attribute is missing, title or description is left null and the icon is left 0.
            title = typedArray.getString(2);
            description = typedArray.getString(0);
            iconResId = typedArray.getResourceId(1, 0);
        } finally {
            // Recycled in finally, so the TypedArray is released even if a read throws.
            typedArray.recycle();
        }

        initView(context);
    }

    private void initView(Context context) {
        if (inflater == null) {
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        // Inflating with this as the root attaches the layout as children and returns this view,
        // so container is the item itself.
        View container = inflater.inflate(R.layout.mymanager_item, this);
        TextView name = (TextView) container.findViewById(R.id.tv_manager_name);
        TextView descript = (TextView) container.findViewById(R.id.tv_manager_description);
        ImageView managerIcon = (ImageView) container.findViewById(R.id.iv_manager_icon);

        name.setText(title);
        descript.setText(description);
        managerIcon.setImageResource(iconResId);
    }
}
