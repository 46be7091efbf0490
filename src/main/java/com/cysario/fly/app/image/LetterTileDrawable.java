/*
 * Draws an oval filled with a background color, with short text centered in it and sized from the
 * bounds. Builder derives that text from a name and picks the fill color from a palette using the
 * sum of the name's character codes. equals compares text, text color and fill color. Alpha, color
 * filter and bitmap filtering apply only to the fill paint, so the text keeps its own opacity.
 */
package com.cysario.fly.app.image;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

public class LetterTileDrawable extends Drawable {
    private final Paint fillPaint;
    private String text = "";
    private final Paint textPaint;
    private final RectF bounds;
    private final int intrinsicWidth;
    private final int intrinsicHeight;

    public LetterTileDrawable(String content, int letterColor, int bgColor, int width, int height) {
        // These starting bounds come from the requested size and are replaced when the view
        // assigns real bounds.
        bounds = new RectF(0, 0, width, height);
        fillPaint = new Paint();
        fillPaint.setAntiAlias(true);
        fillPaint.setDither(true);
        fillPaint.setColor(bgColor);

        text = content;
        textPaint = new Paint();
        textPaint.setAntiAlias(true);
        textPaint.setDither(true);
        textPaint.setColor(letterColor);

        intrinsicWidth = width;
        intrinsicHeight = height;
    }

    public int getFillColor() {
        return fillPaint == null ? Color.RED : fillPaint.getColor();
    }

    public int getTextColor() {
        return textPaint == null ? Color.WHITE : textPaint.getColor();
    }

    public String getText() {
        // A null text reads as a full-width question mark, so equals always has a string to
        // compare.
        return text == null ? "？" : text;
    }

    @Override
    public void draw(Canvas canvas) {
        canvas.drawOval(bounds, fillPaint);
        // The text size is recomputed on every draw: width divided by the character count, times
        // 0.8. For example, 100 px bounds with two characters gives 40 px.
        textPaint.setTextSize((bounds.width() / text.length()) * 0.8f);
        // x centers the measured text width. y is the baseline that puts the middle of the glyph
        // box at the vertical center. For example, with height 100, ascent -30 and descent 10, the
        // baseline is 50 + 20 - 10 = 60.
        canvas.drawText(text,
            (bounds.width() - textPaint.measureText(text)) / 2,
            (bounds.height() / 2) + ((textPaint.descent() - textPaint.ascent()) / 2) - textPaint.descent(),
            textPaint);
    }

    @Override
    public boolean equals(Object obj) {
        if (obj instanceof LetterTileDrawable) {
            LetterTileDrawable other = (LetterTileDrawable) obj;
            return getText().equals(other.getText()) && getTextColor() == other.getTextColor() &&
                    getFillColor() == other.getFillColor();
        } else {
            return false;
        }
    }

    @Override
    public int getIntrinsicHeight() {
        return intrinsicHeight;
    }

    @Override
    public int getIntrinsicWidth() {
        return intrinsicWidth;
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }

    @Override
    protected void onBoundsChange(Rect bounds) {
        super.onBoundsChange(bounds);
        // This copies the bounds that draw uses for both the oval and the text size.
        this.bounds.set(bounds);
    }

    @Override
    public void setAlpha(int alpha) {
        // Only the fill is faded; the text paint keeps its alpha.
        if (fillPaint.getAlpha() != alpha) {
            fillPaint.setAlpha(alpha);
            invalidateSelf();
        }
    }

    @Override
    public void setColorFilter(ColorFilter cf) {
        fillPaint.setColorFilter(cf);
    }

    @Override
    public void setFilterBitmap(boolean filterBitmap) {
        fillPaint.setFilterBitmap(filterBitmap);
        invalidateSelf();
    }

    /**
     * By default the size is 0 by 0, the text is white, and text and name are the full-width
     * question mark. A missing or empty palette gives a red fill.
     */
    public static class Builder {
        private int width = 0;
        private int height = 0;

        private int textColor = Color.WHITE;
        private int[] colors;

        private String text ="？";
        private String name = "？";
        private int color = Color.RED;

        public Builder() {
        }

        public LetterTileDrawable build() {
            int colorChoice = 0;
            if (colors != null && colors.length > 0) {
                // Empty text and name are replaced only when a palette is set, because only that
                // branch reads the name.
                if (text == null || text.length() == 0) {
                    text = "？";
                }
                if (name == null || name.length() == 0) {
                    name = "？";
                }
                // Pick the fill color from the sum of the name's characters
                for (int i = 0; i < name.length(); i++) {
                    colorChoice += ((int) name.charAt(i));
                }

                // Example: the name "Bo" sums 66 + 111 = 177; with five colors, the index is 177 %
                // 5 = 2.
                colorChoice = colors[colorChoice % colors.length];
            } else {
                colorChoice = Color.RED;
            }

            // color is overwritten on every build, so the last palette choice wins.
            color = colorChoice;

            return new LetterTileDrawable(text, textColor, color, width, height);
        }

        public Builder setColors(int[] allColors) {
            colors = allColors;
            return this;
        }

        public Builder setHeight(int heightValue) {
            height = heightValue;
            return this;
        }

        public Builder setName(String nameValue) {
            name = nameValue;
            if (name.length() > 0) {
                // A Latin first letter or a one-character name yields that first character, as
                // "Anna" gives "A". Otherwise the last two characters are used, as "#42" gives
                // "42". An empty name leaves the previous text.
                if (name.substring(0, 1).matches("[A-Za-z]") || nameValue.length() <= 1) {
                    text = name.substring(0, 1);
                } else {
                    text = name.substring(name.length() - 2);
                }
            }
            return this;
        }

        public Builder setTextColor(int color) {
            textColor = color;
            return this;
        }

        public Builder setWidth(int value) {
            width = value;
            return this;
        }
    }
}
