/*
 * Renders a card as a rounded rectangle filled with a background colour, with the supplied bitmap
 * painted on top and clipped to that shape. It then displays the result and hands it to an
 * optional listener under a string key. The size comes from setBackgroundWidth and
 * setBackgroundHeight, or from the measured size if either is unset, so a bitmap set before
 * measurement produces nothing. The kaCard flag chooses a full-width image over a centred,
 * narrower one.
 */
package com.cysario.fly.myrfcard;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.teldebex.e7plife.R;

public class RFCardsListCardView extends ImageView
{
    /**
     * Recomputed as 5% of the width, using integer division, whenever the width is known. For
     * example, width 399 gives 19.
     */
    private float cornerRadius = 35;
    private int backgroundWidth = 0;
    private int backgroundHeight = 0;
    private int backgroundColor = 0xff777777;
    private Bitmap cardBitmap = null;

    private String backgroundKey = "";

    /**
     * Read from index 0 of the FlowIndicator styleable.
     */
    private Boolean dependOnHeight;

    private BitmapCacheListener backgroundListener;
    private boolean kaCard = false;

    public RFCardsListCardView(Context context)
    {
        super(context);
    }

    public RFCardsListCardView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        readAttributes(context, attrs);
    }

    public RFCardsListCardView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        readAttributes(context, attrs);
    }

    private void readAttributes(Context context, AttributeSet attrs)
    {
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.FlowIndicator);
        dependOnHeight = a.getBoolean(0, false);
        // Recycles the TypedArray once the value is read.
        a.recycle();
    }

    public boolean getIsKACard()
    {
        return this.kaCard;
    }

    public void setIsKAcard(boolean isKA)
    {
        this.kaCard = isKA;
    }

    public void setBackGroundColor(int color)
    {
        this.backgroundColor = color;
    }

    public void setKACardView(Bitmap dataBitmap)
    {
        this.cardBitmap = dataBitmap;
        getViewSize();
    }

    public void setNamrolCardView(Bitmap dataBitmap)
    {
        this.cardBitmap = dataBitmap;
        getViewSize();
    }

    public void setDependOnHeight(Boolean bool)
    {
        this.dependOnHeight = bool;
    }

    public void setBackgroundWidth(int width)
    {
        this.backgroundWidth = width;
        this.cornerRadius = backgroundWidth * 5 / 100;
    }

    public void setBackgroundHeight(int height)
    {
        this.backgroundHeight = height;
    }

    private void getViewSize()
    {
        // Falls back to the measured size when either explicit dimension is missing. Before layout
        // both are 0, so drawCardBitmap returns without drawing.
        if (backgroundWidth <= 0 || backgroundHeight <= 0)
        {
            //get actual width here
            backgroundWidth = getMeasuredWidth();
            backgroundHeight = getMeasuredHeight();
            this.cornerRadius = backgroundWidth * 5 / 100;
        }
        drawCardBitmap(backgroundWidth, backgroundHeight, cardBitmap);
    }

    public void drawCardBitmap(int backgroundWidth, int backgroundHeight, Bitmap dataBitmap)
    {
        this.cornerRadius = backgroundWidth * 5 / 100;

        if (dataBitmap == null || backgroundWidth <= 0 || backgroundHeight <= 0)
        {
            return;
        }
        int oriW = dataBitmap.getWidth();
        int oriH = dataBitmap.getHeight();
        // Centred mode example: background 400x250 and bitmap 200x100 give scaled size 180x90 and
        // margins of 110 and 80.
        int scaleWidth = backgroundWidth * 9 / 20;
        int scaleHeight = oriH * scaleWidth / oriW;
        int widthMargin = (backgroundWidth - scaleWidth) / 2;
        int heightMargin = (backgroundHeight - scaleHeight) / 2;

        // KA cards span the full width with their aspect ratio kept and start at the top-left
        // corner. Any part taller than the background is cut off.
        if (this.kaCard)
        {
            scaleWidth = backgroundWidth;
            scaleHeight = oriH * backgroundWidth / oriW;
            widthMargin = 0;
            heightMargin = 0;
        }

        dataBitmap = Bitmap.createScaledBitmap(dataBitmap, scaleWidth, scaleHeight, false);

        final Bitmap bgBitmap = Bitmap.createBitmap(backgroundWidth, backgroundHeight, Bitmap.Config.ARGB_8888);

        final Canvas canvas = new Canvas(bgBitmap);
        final Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(backgroundColor);

        // Clears to transparent, so the area outside the rounded corners stays see-through.
        canvas.drawARGB(0, 0, 0, 0);
        canvas.drawRoundRect(new RectF(0, 0, backgroundWidth, backgroundHeight), cornerRadius, cornerRadius, paint);

        // SRC_ATOP paints the bitmap only where the rounded rectangle already has pixels. This
        // clips the bitmap to the corners and leaves the background colour showing through its
        // transparent areas.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP));
        canvas.drawBitmap(dataBitmap, widthMargin, heightMargin, paint);
        this.setImageBitmap(bgBitmap);

        if (backgroundListener != null)
        {
            // Passes the key from setOnBackgroundCreateListener, which is empty by default.
            backgroundListener.onBitmapCreated(backgroundKey, bgBitmap);
        }
    }

    public void setOnBackgroundCreateListener(String key, BitmapCacheListener listener)
    {
        backgroundKey = key;
        backgroundListener = listener;
    }
}
