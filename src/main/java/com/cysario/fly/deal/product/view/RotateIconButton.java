/*
 * A clickable button made of a label and an optional icon from rotate_button_layout, set up from
 * XML attributes; the icon can be flipped to show up or down. The constructor reads the
 * attributes, inflates the layout and binds btnText and btnIcon. It then passes each attribute
 * through the same public setters callers use, so later calls behave like the XML values.
 */
package com.cysario.fly.deal.product.view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.teldebex.e7plife.R;

public class RotateIconButton extends LinearLayout {

    private CharSequence text = "";
    private int textSize;
    private ColorStateList textColor;
    private Drawable icon;
    private Drawable background;

    private TextView textView;
    private ImageView iconView;

    public RotateIconButton(Context context) {
        this(context, null);
    }

    public RotateIconButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RotateIconButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttributes(context, attrs);
    }

    private void initAttributes(Context context, AttributeSet attrs) {
        // The numeric indices are positions in R.styleable.RotateIconButton.
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.RotateIconButton);

        // A pixel size with a 13px fallback; it is applied through setTextSize(float), which also
        // works in pixels, so no unit conversion happens.
        textSize = ta.getDimensionPixelSize(0, 13);
        textColor = ta.getColorStateList(1);
        text = ta.getText(4);
        icon = ta.getDrawable(3);
        background = ta.getDrawable(2);

        // Inflation must come before the setter calls below, since each setter writes to the
        // textView or iconView found here.
        inflate(context, R.layout.rotate_button_layout, this);
        textView = (TextView)findViewById(R.id.btnText);
        iconView = (ImageView)findViewById(R.id.btnIcon);

        this.setGravity(Gravity.CENTER);
        this.setText(text);
        this.setTextSize(textSize);
        this.setTextColor(textColor);
        this.setImageDrawable(icon);
        // Without a background attribute, the white shape with a red outline is used.
        if(background != null) {
            this.setBackground(background);
        } else {
            this.setBackgroundResource(R.drawable.shape_corner_rent_white_with_red_line);
        }

        ta.recycle();

        setClickable(true);
    }

    public void rotateIcon(boolean isUp) {
        // The rotation is absolute: true gives 180 degrees and false resets to 0, so repeated
        // calls with the same value do not add up.
        iconView.setRotation(180 * (isUp ? 1 : 0));
    }

    public void setImageBitmap(Bitmap bm) {
        iconView.setImageBitmap(bm);
    }

    /**
     * A null drawable hides the icon with GONE so the label centers alone; a non-null drawable
     * makes the icon visible again.
     */
    public void setImageDrawable(Drawable drawable) {
        if (drawable != null) {
            iconView.setImageDrawable(drawable);
            iconView.setVisibility(View.VISIBLE);
        } else {
            iconView.setVisibility(View.GONE);
        }
    }

    /**
     * Unlike setImageDrawable, this method and setImageBitmap leave visibility unchanged, so an
     * icon hidden by a null drawable stays hidden.
     */
    public void setImageResource(int resId) {
        iconView.setImageResource(resId);
    }

    public void setText(int resId) {
        textView.setText(resId);
    }

    public void setText(CharSequence charSequence) {
        textView.setText(charSequence);
    }

    public void setTextColor(int color) {
        textView.setTextColor(ColorStateList.valueOf(color));
    }

    public void setTextColor(ColorStateList colorStateList) {
        textView.setTextColor(colorStateList);
    }

    /**
     * Treats the size as pixels, unlike TextView.setTextSize(float), which uses sp.
     */
    public void setTextSize(float size) {
        setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
    }

    public void setTextSize(int unit, float size) {
        textView.setTextSize(unit, size);
    }
}
