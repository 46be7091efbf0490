/*
 * Makes the view square by passing one axis's measure spec for both axes: the width's by default,
 * or the height's when matchHeight is set. When squareEnabled is false, measuring is normal. Both
 * flags come from the squareImageView styleable attributes; the boolean constructor sets
 * matchHeight directly.
 */
package com.cysario.fly.app.image;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import com.teldebex.e7plife.R;

/**
 * A SquareImageView which forces itself to layout as a square.
 */
public class SquareImageView extends FadingImageView {

    private boolean matchHeight = false;
    private boolean squareEnabled = true;

    /**
     * Creates a new SquareImageView.
     */
    public SquareImageView(Context context)
    {
        this(context, null);
    }

    /**
     * Creates a new SquareImageView.
     */
    public SquareImageView(Context context, AttributeSet attrs)
    {
        this(context, attrs, 0);
    }

    /**
     * Creates a new SquareImageView.
     */
    public SquareImageView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.squareImageView, defStyle, 0);
        // Attributes are read by their position in the styleable array, and the current field
        // values serve as defaults when an attribute is absent.
        squareEnabled = a.getBoolean(1, squareEnabled);
        matchHeight = a.getBoolean(0, matchHeight);
        // The TypedArray must be recycled once its values have been read.
        a.recycle();
    }

    public SquareImageView(Context context, boolean onHeight) {
        this(context, null);
        // This runs after the chained constructor, so it sets matchHeight after the attribute
        // values have been read.
        matchHeight = onHeight;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        if (!squareEnabled) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
        else if(matchHeight) {
            // For example, an exact height of 200 px produces a 200 by 200 view, whatever width
            // the parent offered.
            super.onMeasure(heightMeasureSpec, heightMeasureSpec);
        }
        else {
            super.onMeasure(widthMeasureSpec, widthMeasureSpec);
        }
    }
}
