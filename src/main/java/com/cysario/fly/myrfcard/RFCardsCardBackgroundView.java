/*
 * Draws a card-shaped background into a bitmap and shows it in this ImageView. A setter records
 * what to draw (a resource id or a bitmap, plus a colour for patterns) and the ResourceFrom mode.
 * refresh then picks one of three styles: a pattern tiled over a coloured rounded rectangle, one
 * image cropped to fill the card, or a half-height loading icon centred on grey. The card size
 * comes from onLayout, or from the SizeListener before layout. The lite and QR flags change the
 * shape and overlay, and each finished bitmap goes with its tag to the BackgroundListener.
 */
package com.cysario.fly.myrfcard;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;

public class RFCardsCardBackgroundView extends ImageView {

    /**
     * Receives each bitmap this view composes, along with the tag given in
     * setOnBackgroundCreateListener. The bitmap may be null when a tiled pattern could not be
     * built.
     */
    public static interface BackgroundListener {
        public void onBackgroundCreated(String tag, Bitmap bitmap);
    }

    /**
     * A fallback size source that refresh queries only while onLayout has not yet recorded a
     * positive width and height.
     */
    public static interface SizeListener {
        public int getHeight();

        public int getWidth();
    }

    /**
     * Chooses the drawing routine in refresh. Resource and BitmapNormal tile a pattern, ResourceKA
     * and BitmapKA crop one image to fill the card, and LoadingResource and Loading centre a
     * half-height icon.
     */
    public static enum ResourceFrom {
        Resource,
        BitmapNormal,
        ResourceKA,
        BitmapKA,
        LoadingResource,
        Loading,
    }

    private int              cardWidth          = 0;
    private int              cardHeight         = 0;
    /**
     * Corner radius in pixels. It stays 35 until a size is known, then becomes 5% of the width.
     */
    private float            cornerRadius       = 35;
    private ResourceFrom     resourceFrom       = ResourceFrom.Resource;  // 初始預設顯示資源
    /**
     * The source image for the bitmap-based modes; the resource-based modes read resourceId
     * instead.
     */
    private Bitmap           bitmap;
    private int              resourceId         = 0;
    /**
     * Fill colour under a tiled pattern; only the two tiled routines read it.
     */
    private int              color;
    private String           backgroundTag      = "";
    private SizeListener     sizeListener;
    private BackgroundListener backgroundListener;
    private boolean                 qrMode;


    public RFCardsCardBackgroundView(Context context) {
        super(context);
    }

    public RFCardsCardBackgroundView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RFCardsCardBackgroundView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Builds the tiled card: fills a rounded rectangle with color, then repeats the pattern from
     * the top-left corner until the whole card is covered. Returns null for a null pattern or a
     * non-positive size.
     */
    private Bitmap createTiledBitmap(int width, int height, Bitmap patternBitmap) {
        Bitmap bitmap;
        if (patternBitmap != null && width > 0 && height > 0) {
            bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_4444);
        } else {
            return null;
        }

        Canvas tempCanvas = new Canvas(bitmap);
        // In QR mode the canvas is mirrored horizontally about the card centre, so the pattern and
        // the later overlay are drawn flipped. The restore at the end undoes the mirroring.
        if (qrMode) {
            tempCanvas.save();
            tempCanvas.scale(-1, 1, width / 2, height / 2);
        }

        Paint tempPaint = new Paint();
        tempPaint.setColor(color);
        tempCanvas.drawRoundRect(new RectF(0, 0, width, height), cornerRadius, cornerRadius, tempPaint);

        tempPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP));// 只在已繪製的圓角區域內貼上圖案
        int tempWidth = patternBitmap.getWidth();
        int tempHeight = patternBitmap.getHeight();
        // Ceiling division gives enough tiles to cover the card. For example, width 600 with a
        // 256-pixel tile gives (600+255)/256 = 3 tiles covering 768 pixels, and the bitmap edge
        // clips the overflow.
        int xCount = (width + tempWidth - 1) / tempWidth;
        int yCount = (height + tempHeight - 1) / tempHeight;
        for (int i = 0; i < yCount; i++) {
            for (int j = 0; j < xCount; j++) {
                tempCanvas.drawBitmap(patternBitmap, j * patternBitmap.getWidth(), i * patternBitmap.getHeight(), tempPaint);
            }
        }

        if(qrMode) {
            // The paint still carries SRC_ATOP, so the translucent grey wash and the darker band
            // land only inside the rounded shape. The band covers the bottom 20%, for example rows
            // 160 to 200 for a height of 200.
            tempPaint.setColor(0xE6A8A8A8);
            tempCanvas.drawRect(new RectF(0, 0, width, height), tempPaint);

            RectF rf = new RectF(0, 0 + height * 80 / 100, width, height);
            tempPaint.setColor(0x33000000);
            tempCanvas.drawRect(rf, tempPaint);
            tempCanvas.restore();
        }

        return bitmap;
    }

    /**
     * Lite variant with no QR handling. The rounded rectangle is drawn 40 pixels taller than the
     * bitmap, so its bottom corners fall outside and only the top corners look rounded. Tiling
     * matches createTiledBitmap, with the loop order swapped.
     */
    private Bitmap createLiteTiledBitmap(int width, int height, Bitmap patternBitmap) {
        Bitmap bitmap;
        if (patternBitmap != null && width > 0 && height > 0) {
            bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_4444);
        } else {
            return null;
        }

        Canvas tempCanvas = new Canvas(bitmap);
        Paint tempPaint = new Paint();
        tempPaint.setColor(color);
        tempCanvas.drawRoundRect(new RectF(0, 0, width, height + 40), cornerRadius, cornerRadius, tempPaint);

        tempPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP));// 只在已繪製的圓角區域內貼上圖案
        int tempWidth = patternBitmap.getWidth();
        int tempHeight = patternBitmap.getHeight();
        int xCount = (width + tempWidth - 1) / tempWidth;
        int yCount = (height + tempHeight - 1) / tempHeight;
        for (int i = 0; i < xCount; i++) {
            for (int j = 0; j < yCount; j++) {
                tempCanvas.drawBitmap(patternBitmap, i * patternBitmap.getWidth(), j * patternBitmap.getHeight(), tempPaint);
            }
        }
        return bitmap;
    }

    /**
     * Draws nothing until a positive size is known. If onLayout has not set one, the SizeListener
     * is asked and the corner radius is recomputed from its width. With no listener, or a zero
     * size from it, the call returns and leaves the view unchanged.
     */
    private void refresh() {
        if (resourceFrom == null) {
            return;
        }
        if (cardWidth <= 0 || cardHeight <= 0) {
            if (sizeListener != null) {
                cardWidth = sizeListener.getWidth();
                cardHeight = sizeListener.getHeight();
                if (cardWidth > 0)
                    cornerRadius = cardWidth * 5 / 100;
            } else {
                return;
            }
        }
        if (cardWidth > 0 && cardHeight > 0) {
            if (resourceFrom == ResourceFrom.Resource) {
                drawFromResource(cardWidth, cardHeight, resourceId);
            } else if (resourceFrom == ResourceFrom.BitmapNormal) {
                drawFromBitmap(cardWidth, cardHeight, bitmap);
            } else if (resourceFrom == ResourceFrom.ResourceKA) {
                drawScaledResource(cardWidth, cardHeight, resourceId);
            } else if (resourceFrom == ResourceFrom.BitmapKA) {
                drawScaledBitmap(cardWidth, cardHeight, bitmap);
            } else if (resourceFrom == ResourceFrom.LoadingResource) {
                drawLoadingResource(cardWidth, cardHeight, resourceId);
            } else if (resourceFrom == ResourceFrom.Loading) {
                drawLoadingBitmap(cardWidth, cardHeight, bitmap);
            }
        }
    }

    /**
     * Read at draw time by the tiled and cropped routines; the loading routines ignore it.
     */
    private boolean liteMode;

    /**
     * Decodes the resource as RGB_565, which has no alpha channel, then tiles it. If decoding
     * fails the pattern is null, so the view gets a null bitmap and the listener receives null.
     */
    private void drawFromResource(int width, int height, int resourceId) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPreferredConfig = Bitmap.Config.RGB_565;
        options.inPurgeable = true;
        options.inInputShareable = true;
        InputStream is = this.getResources().openRawResource(resourceId);
        Bitmap patternBitmap = BitmapFactory.decodeStream(is, null, options);
        // A failure to close is ignored, because the decoded bitmap is already in memory.
        try { is.close(); } catch (IOException e) { }
        Bitmap tempBitmap;
        if (liteMode) {
            tempBitmap = createLiteTiledBitmap(width, height, patternBitmap);
        } else {
            tempBitmap = createTiledBitmap(width, height, patternBitmap);
        }
        setImageBitmap(tempBitmap);
        if (backgroundListener != null) {
            backgroundListener.onBackgroundCreated(backgroundTag, tempBitmap);
        }
    }

    private void drawFromBitmap(int width, int height, Bitmap bitmap) {
        Bitmap tempBitmap;
        if (liteMode) {
            tempBitmap = createLiteTiledBitmap(width, height, bitmap);
        } else {
            tempBitmap = createTiledBitmap(width, height, bitmap);
        }
        setImageBitmap(tempBitmap);
        if (backgroundListener != null) {
            backgroundListener.onBackgroundCreated(backgroundTag, tempBitmap);
        }
    }

    /**
     * Scales the image to cover the whole card while keeping its aspect ratio. The overflow is
     * centred so the bitmap edges crop it, and the image is clipped to the rounded shape over a
     * light grey base.
     */
    private void drawScaledResource(int width, int height, int resourceId) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPreferredConfig = Bitmap.Config.RGB_565;
        options.inPurgeable = true;
        options.inInputShareable = true;
        InputStream is = this.getResources().openRawResource(resourceId);
        Bitmap patternBitmap = BitmapFactory.decodeStream(is, null, options);
        try { is.close(); } catch (IOException e) { }
        if (patternBitmap == null || width <= 0 || height <= 0) {
            return;
        }

        int bmpWidth = patternBitmap.getWidth();
        int bmpHeight = patternBitmap.getHeight();
        int realWidth;
        int realHeight;
        int top = 0;
        int left = 0;
        // Comparing cross products avoids float division. If the card is relatively wider than the
        // image, the width is matched and the height overflows. For example, a 600x400 card and a
        // 300x300 image give 180000 >= 120000, so the image becomes 600x600 with top = -100,
        // trimming 100 rows above and below.
        if (width * bmpHeight >= height * bmpWidth) {
            realWidth = width;
            realHeight = (realWidth * bmpHeight) / bmpWidth;
            top = (height - realHeight) / 2;
        } else {
            // Otherwise the height is matched. For example, a 300x600 card and a 400x200 image
            // give 1200x600 with left = -450.
            realHeight = height;
            realWidth = (realHeight * bmpWidth) / bmpHeight;
            left = (width - realWidth) / 2;
        }
        Bitmap bitmap = Bitmap.createScaledBitmap(patternBitmap, realWidth, realHeight, false);

        Bitmap mBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_4444);

        Canvas mCanvas = new Canvas(mBitmap);
        if(qrMode) {
            mCanvas.save();
            mCanvas.scale(-1, 1, width / 2, height / 2);
        }
        Paint mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mPaint.setColor(0xffdddddd);
        // Clears the new bitmap to fully transparent, so everything outside the rounded rectangle
        // stays see-through.
        mCanvas.drawARGB(0, 0, 0, 0);
        RectF k;
        // Lite mode pushes the bottom corners off the bitmap, as in createLiteTiledBitmap. It also
        // sets top to 0, so the image hangs from the top edge and any overflow is cut only at the
        // bottom.
        if (liteMode) {
            k = new RectF(0, 0, width, height + 40);
            mCanvas.drawRoundRect(k, cornerRadius, cornerRadius, mPaint);
            top = 0;
        } else {
            k = new RectF(0, 0, width, height);
            mCanvas.drawRoundRect(k, cornerRadius, cornerRadius, mPaint);
        }
        mPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP));
        mCanvas.drawBitmap(bitmap, left, top, mPaint);

        // Same QR wash and bottom band as the tiled card. In lite mode k is the taller rectangle,
        // and the bitmap edge clips it.
        if(qrMode) {
            mPaint.setColor(0xE6A8A8A8);
            mCanvas.drawRect(k, mPaint);

            RectF rf = new RectF(0, 0 + height * 80 / 100, width, height);
            mPaint.setColor(0x33000000);
            mCanvas.drawRect(rf,mPaint);
            mCanvas.restore();
        }


        setImageBitmap(mBitmap);
        if (backgroundListener != null) {
            backgroundListener.onBackgroundCreated(backgroundTag, mBitmap);
        }
    }

    /**
     * Same crop-to-fill composition as drawScaledResource, but for a bitmap the caller supplies.
     * Returns without touching the view when the bitmap is null or the size is non-positive.
     */
    private void drawScaledBitmap(int width, int height, Bitmap bitmap) {
        if (bitmap == null || width <= 0 || height <= 0) {
            return;
        }

        int bmpWidth = bitmap.getWidth();
        int bmpHeight = bitmap.getHeight();
        int realWidth;
        int realHeight;
        int top = 0;
        int left = 0;
        if (width * bmpHeight >= height * bmpWidth) {
            realWidth = width;
            realHeight = (realWidth * bmpHeight) / bmpWidth;
            top = (height - realHeight) / 2;
        } else {
            realHeight = height;
            realWidth = (realHeight * bmpWidth) / bmpHeight;
            left = (width - realWidth) / 2;
        }
        Bitmap b = Bitmap.createScaledBitmap(bitmap, realWidth, realHeight, false);

        Bitmap mBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_4444);

        Canvas mCanvas = new Canvas(mBitmap);
        if(qrMode) {
            mCanvas.save();
            mCanvas.scale(-1, 1, width / 2, height / 2);
        }
        Paint mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mPaint.setColor(0xffdddddd);
        mCanvas.drawARGB(0, 0, 0, 0);
        RectF k;
        if (liteMode) {
            k = new RectF(0, 0, width, height + 40);
            mCanvas.drawRoundRect(k, cornerRadius, cornerRadius, mPaint);
            top = 0;
        } else {
            k = new RectF(0, 0, width, height);
            mCanvas.drawRoundRect(k, cornerRadius, cornerRadius, mPaint);
        }
        mPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP));
        mCanvas.drawBitmap(b, left, top, mPaint);

        if(qrMode) {
            mPaint.setColor(0xE6A8A8A8);
            mCanvas.drawRect(k, mPaint);

            RectF rf = new RectF(0, 0 + height * 80 / 100, width, height);
            mPaint.setColor(0x33000000);
            mCanvas.drawRect(rf,mPaint);
            mCanvas.restore();
        }

        setImageBitmap(mBitmap);
        if (backgroundListener != null) {
            backgroundListener.onBackgroundCreated(backgroundTag, mBitmap);
        }
    }

    /**
     * Loading placeholder: the icon is scaled to half the card height, keeping its aspect ratio,
     * and centred on a darker grey rounded card. The lite and QR flags are not applied.
     */
    private void drawLoadingResource(int width, int height, int resourceId) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPreferredConfig = Bitmap.Config.RGB_565;
        options.inPurgeable = true;
        options.inInputShareable = true;
        InputStream is = this.getResources().openRawResource(resourceId);
        Bitmap patternBitmap = BitmapFactory.decodeStream(is, null, options);
        try { is.close(); } catch (IOException e) { }
        if (patternBitmap == null || width <= 0 || height <= 0) {
            return;
        }

        int bmpWidth = patternBitmap.getWidth();
        int bmpHeight = patternBitmap.getHeight();
        int realWidth;
        int realHeight;
        realHeight = height / 2;
        realWidth = (realHeight * bmpWidth) / bmpHeight;

        // For example, a 600x400 card and a 100x50 icon give realHeight 200 and realWidth 400, so
        // top = 100 and left = 100.
        int top = (height - realHeight) / 2;
        int left = (width - realWidth) / 2;

        Bitmap b = Bitmap.createScaledBitmap(patternBitmap, realWidth, realHeight, false);

        Bitmap mBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_4444);

        Canvas mCanvas = new Canvas(mBitmap);
        Paint mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mPaint.setColor(0xffababab);
        mCanvas.drawARGB(0, 0, 0, 0);
        RectF k = new RectF(0, 0, width, height);
        mCanvas.drawRoundRect(k, cornerRadius, cornerRadius, mPaint);
        mPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP));
        mCanvas.drawBitmap(b, left, top, mPaint);
        setImageBitmap(mBitmap);
        if (backgroundListener != null) {
            backgroundListener.onBackgroundCreated(backgroundTag, mBitmap);
        }
    }

    /**
     * Bitmap counterpart of drawLoadingResource, with the same sizing and centring.
     */
    private void drawLoadingBitmap(int width, int height, Bitmap bitmap) {
        if (bitmap == null || width <= 0 || height <= 0) {
            return;
        }

        int bmpWidth = bitmap.getWidth();
        int bmpHeight = bitmap.getHeight();
        int realWidth;
        int realHeight;
        realHeight = height / 2;
        realWidth = (realHeight * bmpWidth) / bmpHeight;

        int top = (height - realHeight) / 2;
        int left = (width - realWidth) / 2;

        Bitmap b = Bitmap.createScaledBitmap(bitmap, realWidth, realHeight, false);

        Bitmap mBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_4444);

        Canvas mCanvas = new Canvas(mBitmap);
        Paint mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mPaint.setColor(0xffababab);
        mCanvas.drawARGB(0, 0, 0, 0);
        RectF k = new RectF(0, 0, width, height);
        mCanvas.drawRoundRect(k, cornerRadius, cornerRadius, mPaint);
        mPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP));
        mCanvas.drawBitmap(b, left, top, mPaint);
        setImageBitmap(mBitmap);
        if (backgroundListener != null) {
            backgroundListener.onBackgroundCreated(backgroundTag, mBitmap);
        }
    }

    /**
     * Records the laid-out size and derives the corner radius from it, for example width 600 gives
     * 30, with integer maths truncating. It does not redraw, so a drawing at the new size needs a
     * later setter call.
     */
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        int w = right - left;
        if (w > 0) {
            int h = bottom - top;
            if (h > 0) {
                cardWidth = w;
                cardHeight = h;
                cornerRadius = cardWidth * 5 / 100;
            }
        }
        super.onLayout(changed, left, top, right, bottom);
    }

    /**
     * Tiled card from a resource pattern over the given colour. Each draw setter stores its inputs
     * in the fields before calling refresh, and the draw routine reads them from there.
     */
    public void setCardDataAndDraw(int resId, int color) {
        resourceFrom = ResourceFrom.Resource;
        resourceId = resId;
        this.color = color;
        refresh();
    }

    public void setCardDataAndDraw(Bitmap bmp, int color) {
        resourceFrom = ResourceFrom.BitmapNormal;
        bitmap = bmp;
        this.color = color;
        refresh();
    }

    /**
     * Only stores the colour; it shows on the next tiled draw that a setter triggers.
     */
    public void setColor(int color) {
        this.color = color;
    }

    /**
     * Crop-to-fill card from a resource; this mode does not use the colour field.
     */
    public void setKACardDataAndDraw(int resId) {
        resourceFrom = ResourceFrom.ResourceKA;
        resourceId = resId;
        refresh();
    }

    public void setKACardDataAndDraw(Bitmap bmp) {
        resourceFrom = ResourceFrom.BitmapKA;
        bitmap = bmp;
        refresh();
    }

    /**
     * These flags are read during drawing and do not redraw on their own, so set them before
     * calling a draw setter.
     */
    public void setLiteMode(boolean lite) {
        liteMode = lite;
    }

    public void setLoadingDataAndDraw(int resId) {
        resourceFrom = ResourceFrom.LoadingResource;
        resourceId = resId;
        refresh();
    }

    public void setLoadingDataAndDraw(Bitmap bmp) {
        resourceFrom = ResourceFrom.Loading;
        bitmap = bmp;
        refresh();
    }

    /**
     * The tag is passed back unchanged with every bitmap this view composes.
     */
    public void setOnBackgroundCreateListener(String tag, BackgroundListener listener) {
        backgroundTag = tag;
        backgroundListener = listener;
    }

    public void setOnViewSizeUnavailableListener(SizeListener listener) {
        sizeListener = listener;
    }

    /**
     * Records a resource pattern without drawing. The draw setters overwrite both fields before
     * their own refresh.
     */
    public void setPattern(int resId) {
        resourceFrom = ResourceFrom.Resource;
        resourceId = resId;
    }

    /**
     * Shows the bitmap as it is, with no rounding, tiling or listener call, and leaves the stored
     * mode and source untouched. A null bitmap is ignored.
     */
    public void setPattern(Bitmap bmp) {
        if (bmp != null)
            setImageBitmap(bmp);
    }

    /**
     * Mirroring and the grey overlay apply only to the tiled and cropped styles.
     */
    public void setQRMode(boolean qr) {
        qrMode = qr;
    }

}
