/*
 * Draws a card in one of two modes, a detail view or a list view, with every size derived from a
 * single width. Construction inflates the layout and caches the child views. The setters only
 * store title, description, date, amounts, colour and mode, and nothing reaches the screen until
 * renderIfReady or showMode runs. The first changed layout pass stores a width and a derived
 * height in static fields shared by every instance. renderIfReady then sizes the children from
 * those values, draws the slanted mask bitmap and fills the texts for the chosen mode; if no size
 * is known yet it sets a flag instead, and onLayout finishes the render once a width arrives.
 */
package com.cysario.fly.order.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.IOException;
import java.io.InputStream;

import com.teldebex.e7plife.R;

public class GFImageView extends RelativeLayout {

    /**
     * Kept for drawMask, which opens a raw resource through it.
     */
    private Context context;

    public GFImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public GFImageView(Context context) {
        super(context);
        initViews(context);
    }

    private void initViews(Context context) {
        this.context = context;
        // Attaches the inflated children directly to this view, so every findViewById below
        // depends on the ids in that layout.
        RelativeLayout.inflate(context,
                R.layout.gift_certificate_gfview, this);
        detailLayout = (RelativeLayout) findViewById(
                R.id.gift_certificate_gfview
        );
        shadowView = findViewById(R.id.img_shadow);
        productImage = (ImageView) findViewById(R.id.img_product);
        // FIT_XY stretches the product picture to the box applyLayout gives it, ignoring the
        // picture's own proportions.
        productImage.setScaleType(ImageView.ScaleType.FIT_XY);
        maskImage = (ImageView) findViewById(R.id.img_mask);
        detailContainer = (RelativeLayout) findViewById(R.id.rlv_order_detail);
        detailDescText = (TextView) findViewById(R.id.order_detail_descTop);
        detailQTitleText = (TextView) findViewById(R.id.order_detail_qtitle);
        detailCountText = (TextView) findViewById(R.id.order_detail_count);
        detailMaxCountText = (TextView) findViewById(
                R.id.order_detail_maxcount
        );
        usedImage = (ImageView) findViewById(R.id.order_detail_used);
        listContainer = (RelativeLayout) findViewById(R.id.rlv_order_list);
        listDescText = (TextView) findViewById(R.id.order_list_descTop);
        listCountText = (TextView) findViewById(R.id.order_list_count_txt);
        listMaxCountText =(TextView) findViewById(
                R.id.order_list_maxcount_txt
        );
        listDateText = (TextView) findViewById(R.id.order_list_date_txt);
    }

    /**
     * Keeps a fixed 344:140 proportion; for example a width of 688 gives 280, and 172 gives 70.
     */
    public static float computeHeight(float width){
        return width / 344.0f * 140;
    }

    /**
     * Builds fresh params with the given size and copies every rule whose anchor is non-zero. Zero
     * marks an unused slot in the rules array, while boolean rules such as align-parent hold -1
     * and so are copied too. Margins are not carried over and start at zero, so callers set any
     * margin they need again.
     */
    private RelativeLayout.LayoutParams cloneParamsWithSize(
            RelativeLayout.LayoutParams src, int width, int height) {
        int[] rules = src.getRules();
        RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams(width, height);
        for (int i=0; i<rules.length; i++) {
            if (rules[i] != 0) {
                p.addRule(i, rules[i]);
            }
        }
        return p;
    }

    /**
     * Reads the static shared size, so it is only meaningful once sized is true; renderIfReady and
     * onLayout are its callers.
     */
    private void applyLayout(){
        {
            RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams((int)sourceWidth, (int)sourceHeight);
            detailLayout.setLayoutParams(p);
        }
        float w = sourceWidth, h = sourceHeight;
        // Only the detail mode shrinks both sides and shows the shadow. Both sides lose 1% of the
        // original height, at least 1 px, because w is adjusted before h changes. For example 688
        // x 280 loses 2.8 each and becomes 685.2 x 277.2, while 100 x 40.7 loses 1 px, since 0.407
        // is below 1.
        if (descriptionType == 0) {
            w -= (h*0.01f < 1f) ? 1f : h*0.01f;
            h -= (h*0.01f < 1f) ? 1f : h*0.01f;
            RelativeLayout.LayoutParams p = cloneParamsWithSize(
                    (RelativeLayout.LayoutParams) shadowView.getLayoutParams(),
                    (int)w, (int)h);
            shadowView.setLayoutParams(p);
            shadowView.setVisibility(VISIBLE);
        }
        // Product and mask each take 247 of 344 units, and the mask starts at 97 units, so its
        // right edge meets w. For example, with w = 688 the scale is 2, both are 494 px wide and
        // the mask starts at x = 194.
        float scaleRate = w/344f;
        RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams((int)(247*scaleRate), (int)(h));
        productImage.setLayoutParams(p);
        p = cloneParamsWithSize(
                (RelativeLayout.LayoutParams)maskImage.getLayoutParams(),
                (int) (247 * scaleRate), (int) h);
        maskImage.setLayoutParams(p);
        maskImage.setX(97*scaleRate);

        // Both modes are laid out whichever is visible, so showMode can switch between them
        // without another layout pass.
        layoutListViews(w, h);
        layoutDetailViews(w, h);
    }


    /**
     * Text sizes scale with height against a base of 559, and widths scale with width against a
     * base of 1377. For example, w = 1377 and h = 559 keep every base value, while h = 279.5
     * halves them, so the 74 px title becomes 37 px.
     */
    private void layoutDetailViews(float w, float h) {
        float scaleRate = w/1377.0f;
        float fontscaleRate = h/559.0f;

        // The title view is only looked up here, so updateDetailText leaves the title unset until
        // this method has run once.
        detailTitleText = (TextView) findViewById(R.id.order_detail_title);
        detailTitleText.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                (int) (74 * fontscaleRate));
        LayoutParams titleParams = (LayoutParams) detailTitleText.getLayoutParams();
        titleParams = cloneParamsWithSize(titleParams, LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        detailTitleText.setLayoutParams(titleParams);

        detailDescText = (TextView) findViewById(R.id.order_detail_descTop);
        detailDescText.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                (int) (53 * fontscaleRate));
        LayoutParams descParams = (LayoutParams) detailDescText.getLayoutParams();
        descParams = cloneParamsWithSize(descParams, (int) (510 * scaleRate),
                LayoutParams.WRAP_CONTENT);
        detailDescText.setLayoutParams(descParams);

        // Both sides use the width rate, so the image keeps its 339:105 proportion whatever the
        // height.
        LayoutParams uiParams = (LayoutParams) usedImage.getLayoutParams();
        uiParams = cloneParamsWithSize(uiParams, (int) (339 * scaleRate),
                (int) (105 * scaleRate));
        usedImage.setLayoutParams(uiParams);

        detailQTitleText.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                (int) (53 * fontscaleRate));
        LayoutParams qtitleParams = (LayoutParams) detailQTitleText.getLayoutParams();
        qtitleParams = cloneParamsWithSize(qtitleParams, LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        detailQTitleText.setLayoutParams(qtitleParams);

        detailCountText.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                (int) (74 * fontscaleRate));
        LayoutParams countParams = (LayoutParams) detailCountText.getLayoutParams();
        countParams = cloneParamsWithSize(countParams, LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        detailCountText.setLayoutParams(countParams);

        detailMaxCountText.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                (int) (41 * fontscaleRate));
        LayoutParams maxCountParams = (LayoutParams) detailMaxCountText.getLayoutParams();
        maxCountParams = cloneParamsWithSize(maxCountParams, LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        detailMaxCountText.setLayoutParams(maxCountParams);
    }

    /**
     * The amounts default to 0, so toString always has a value. The maximum gets a leading slash:
     * amount 3 and maximum 10 show "3" and "/10".
     */
    @SuppressLint("SetTextI18n")
    private void updateDetailText() {
        if (detailTitleText != null){
            detailTitleText.setText(title);
        }
        if (detailDescText != null){
            detailDescText.setText(descriptionStr);
        }
        if (detailCountText != null){
            detailCountText.setText(amount.toString());
        }
        if (detailMaxCountText != null){
            detailMaxCountText.setText("/" + maxAmount.toString());
        }
    }


    /**
     * Uses base sizes of 1033 wide and 422 high. For example, h = 211 gives a font rate of 0.5, so
     * the description is 30 px, the top margin is 12 px (12.5 truncated), the count is 37 px and
     * the tips are 19 px.
     */
    private void layoutListViews(float w, float h) {
        LayoutParams params;
        float scaleRate = w/1033.0f;
        float fontscaleRate = h/422.0f;

        RelativeLayout topLayout = (RelativeLayout) findViewById(R.id.rlv_order_list_top);
        params = (LayoutParams) topLayout.getLayoutParams();
        params = cloneParamsWithSize(params, (int)(512*scaleRate), LayoutParams.WRAP_CONTENT);
        params.setMargins(params.leftMargin, (int)(25*fontscaleRate), params.rightMargin, params.bottomMargin);
        topLayout.setLayoutParams(params);
        listDescText.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                (int)(60*fontscaleRate));
        params = (LayoutParams) listDescText.getLayoutParams();
        params = cloneParamsWithSize(params, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        listDescText.setLayoutParams(params);

        RelativeLayout quantityLayout = (RelativeLayout) findViewById(R.id.rlv_order_list_quantity);
        params = (LayoutParams) quantityLayout.getLayoutParams();
        // Cloning with the view's own width and height keeps its size, but the margins restart at
        // zero, so only the top margin set next survives.
        params = cloneParamsWithSize(params, params.width, params.height);
        params.setMargins(params.leftMargin, (int)(37*fontscaleRate), params.rightMargin, params.bottomMargin);
        quantityLayout.setLayoutParams(params);
        // Re-reads the params just applied and swaps the size for wrap content, setting the same
        // scaled top margin again.
        params = (LayoutParams) quantityLayout.getLayoutParams();
        params = cloneParamsWithSize(params, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.setMargins(params.leftMargin, (int)(37*fontscaleRate), params.rightMargin, params.bottomMargin);
        quantityLayout.setLayoutParams(params);

        // The count box and the max-count box get the same width of 118 units, so the two numbers
        // line up in equal columns.
        RelativeLayout countLayout = (RelativeLayout) findViewById(R.id.rlv_order_list_count);
        params = (LayoutParams) countLayout.getLayoutParams();
        params = cloneParamsWithSize(params, (int)(118*scaleRate), LayoutParams.WRAP_CONTENT);
        countLayout.setLayoutParams(params);
        RelativeLayout maxCountLayout = (RelativeLayout) findViewById(R.id.rlv_order_list_maxcount);
        params = (LayoutParams) maxCountLayout.getLayoutParams();
        params = cloneParamsWithSize(params, (int)(118*scaleRate), LayoutParams.WRAP_CONTENT);
        maxCountLayout.setLayoutParams(params);

        listCountText.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                (int)(75*fontscaleRate));
        params = (LayoutParams) listCountText.getLayoutParams();
        // Matching the parent lets each number and its tip fill the 118-unit box that holds them.
        params = cloneParamsWithSize(params, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        listCountText.setLayoutParams(params);
        TextView listCountTip = (TextView) findViewById(R.id.order_list_count_tip);
        listCountTip.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                (int)(38*fontscaleRate));
        params = (LayoutParams) listCountTip.getLayoutParams();
        params = cloneParamsWithSize(params, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        listCountTip.setLayoutParams(params);

        listMaxCountText.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                (int)(75*fontscaleRate));
        params = (LayoutParams) listMaxCountText.getLayoutParams();
        params = cloneParamsWithSize(params, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        listMaxCountText.setLayoutParams(params);
        TextView listMaxCountTip = (TextView) findViewById(R.id.order_list_maxcount_tip);
        listMaxCountTip.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                (int)(38*fontscaleRate));
        params = (LayoutParams) listMaxCountTip.getLayoutParams();
        params = cloneParamsWithSize(params, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        listMaxCountTip.setLayoutParams(params);

        RelativeLayout dateLayout = (RelativeLayout) findViewById(R.id.rlv_order_list_date);
        params = (LayoutParams) dateLayout.getLayoutParams();
        params = cloneParamsWithSize(params, params.width, params.height);
        params.setMargins(params.leftMargin, (int)(20*fontscaleRate), params.rightMargin, params.bottomMargin);
        dateLayout.setLayoutParams(params);
        listDateText.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                (int)(38*fontscaleRate));
        params = (LayoutParams) listDateText.getLayoutParams();
        params = cloneParamsWithSize(params, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        listDateText.setLayoutParams(params);
        TextView listDateTip = (TextView) findViewById(R.id.order_list_dateTip_txt);
        listDateTip.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                (int)(38*fontscaleRate));
        params = (LayoutParams) listDateTip.getLayoutParams();
        params = cloneParamsWithSize(params, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        listDateTip.setLayoutParams(params);
    }

    /**
     * Unlike the detail mode, the maximum appears here without a slash, and the date text comes
     * from descriptionDate.
     */
    @SuppressLint("SetTextI18n")
    private void updateListText() {
        if (listDescText != null){
            listDescText.setText(descriptionStr);
        }
        if (listCountText != null){
            listCountText.setText(amount.toString());
        }
        if (listMaxCountText != null){
            listMaxCountText.setText(maxAmount.toString());
        }
        if (listDateText != null){
            listDateText.setText(descriptionDate);
        }
    }

    /**
     * Traces four corners whose left edge slants from the top-left corner to a bottom point at
     * 150/247 of the width; filling the path closes it back to the start. For example, width 494
     * and height 280 put the bottom-left corner at (300, 280).
     */
    private Path buildClipPath(int width, int height) {
        Path clipPath = new Path();
        clipPath.moveTo(0, 0);
        clipPath.lineTo(width, 0);
        clipPath.lineTo(width, height);
        clipPath.lineTo((width / 247f) * 150, height);
        return clipPath;
    }

    /**
     * Takes its size from the mask's layout params, so it must run after applyLayout has set them,
     * as renderIfReady ensures.
     */
    private void drawMask(){
        final int width = maskImage.getLayoutParams().width;
        final int height = maskImage.getLayoutParams().height;
        maskBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_4444);
        Canvas canvas = new Canvas(maskBitmap);

        InputStream in = context.getResources().openRawResource(R.drawable.gf_notching);
        try {
            // The decoded pattern is copied into a mutable ARGB_8888 bitmap before it becomes the
            // shader source.
            shaderBitmap = BitmapFactory.decodeStream(in).copy(Bitmap.Config.ARGB_8888, true);
        } finally {
            try {
                in.close();
            } catch (IOException ignored) {
            }
        }

        Paint paint2Fill = new Paint();
        paint2Fill.setDither(true);
        paint2Fill.setAntiAlias(true);
        paint2Fill.setColor(backgroundColor);
        paint2Fill.setStyle(Paint.Style.FILL);
        // The same shape is painted twice: first in solid backgroundColor, then with the pattern
        // tiled over it, so the colour shows wherever the pattern is transparent.
        canvas.drawPath(buildClipPath(width, height), paint2Fill);
        paint2Fill = new Paint();
        paint2Fill.setDither(true);
        paint2Fill.setAntiAlias(true);
        paint2Fill.setShader(new BitmapShader(shaderBitmap, Shader.TileMode.REPEAT,
                Shader.TileMode.REPEAT));
        canvas.drawPath(buildClipPath(width, height), paint2Fill);
        maskImage.setImageBitmap(maskBitmap);
    }

    /**
     * 0 selects the detail mode and 1 the list mode; any other value leaves visibility and texts
     * as they were. The argument is not stored in the field.
     */
    public void showMode(int descriptionType) {
        if (descriptionType == 0){
            detailContainer.setVisibility(VISIBLE);
            listContainer.setVisibility(GONE);
            updateDetailText();
        } else if (descriptionType == 1) {
            detailContainer.setVisibility(GONE);
            listContainer.setVisibility(VISIBLE);
            updateListText();
        }
    }

    public ImageView productImage;
    private String title;
    private String descriptionStr;
    private String descriptionDate;
    private ImageView usedImage;
    private Integer amount = 0;
    private Integer maxAmount = 0;
    private RelativeLayout detailLayout;
    private RelativeLayout detailContainer;
    private TextView detailTitleText;
    private TextView detailDescText;
    private TextView detailQTitleText;
    private TextView detailCountText;
    private TextView detailMaxCountText;
    private RelativeLayout listContainer;
    private TextView listDescText;
    private TextView listCountText;
    private TextView listMaxCountText;
    private TextView listDateText;

    /**
     * Static, so shared by every instance: once one instance has been measured, a later instance
     * finds sized true and renders at once with that stored size.
     */
    private static Bitmap shaderBitmap;
    private static Bitmap maskBitmap;
    private static float sourceWidth;
    private static float sourceHeight;
    /**
     * False until a changed layout pass has stored a width and height.
     */
    private static boolean sized = false;

    /**
     * Used only as the fill colour of the mask; 0 is fully transparent.
     */
    private int backgroundColor = 0;

    private ImageView maskImage;

    /**
     * Selects the mode on the next render and decides in applyLayout whether the shadow is shrunk
     * and shown.
     */
    private int descriptionType = 0;
    private View shadowView;

    /**
     * Set when a render is asked for before any size exists; onLayout reads it and completes the
     * render.
     */
    private boolean pendingLayout = false;

    /**
     * Order matters: applyLayout sets the mask size that drawMask reads, and showMode runs last to
     * fill the texts into the sized views.
     */
    public void renderIfReady() {
        if (sized) {
            pendingLayout = false;
            applyLayout();
            drawMask();
            showMode(descriptionType);
        } else {
            pendingLayout = true;
        }
    }

    // The measured size is shared by all instances; it is recomputed when the width changes.
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // Only a changed pass compares the width, so a pass with no change never forces a new
        // measurement. For example, a stored width of 688 followed by a changed pass at 700 clears
        // sized, and the new height is 284.88.
        if (!sized || (changed && ((float)(r - l)) != sourceWidth)) {
            sized = false;
        }

        if (!sized) {
            // Measuring waits for a changed pass, because only then do the bounds carry a new
            // width.
            if (!changed){
                return;
            }
            float w = (float) (r - l);
            float h = computeHeight(w);
            sourceWidth = w;
            sourceHeight = h;
            sized = true;
            // A render asked for before the size was known is completed here in full, mask
            // included.
            if (pendingLayout){
                renderIfReady();
                return;
            }
        } else {
            // An unchanged pass on an already measured view does nothing.
            if (!changed){
                return;
            } else if (pendingLayout){
                renderIfReady();
                return;
            }
        }
        // Reached after a fresh measurement, or on a changed pass, with nothing pending. This only
        // lays out; the mask is not redrawn.
        applyLayout();
    }

    /**
     * Only stored; the number appears on the next showMode or renderIfReady.
     */
    public void setAmount(int amount) {
        this.amount = amount;
    }

    @Override
    public void setBackgroundColor(int bgColor) {
        backgroundColor = bgColor;
    }

    @SuppressLint("SetTextI18n")
    public void setCountText(int count) {
        if (listCountText != null){
            listCountText.setText(count + "");
        }
    }

    public void setDescriptionDate(String date) {
        descriptionDate = date;
    }

    public void setDescriptionStr(String descStr) {
        descriptionStr = descStr;
    }

    /**
     * Takes effect on the next render, choosing the visible mode and whether the shadow appears.
     */
    public void setDescriptionType(int type) {
        descriptionType = type;
    }

    /**设置used图示的透明度
     *
     * @param alpha 透明度
     */
    public void setImageAlpha(float alpha) {
        // Does nothing if the used image was not found during inflation.
        if (usedImage != null){
            usedImage.setAlpha(alpha);
        }
    }

    public void setMaxAmount(int maxAmount) {
        this.maxAmount = maxAmount;
    }

    /**设置used文字的透明度
     *
     * @param alpha 透明度
     */
    public void setTextAlpha(float alpha) {
        // Fades the quantity texts of the detail mode together, while the title and description
        // keep their alpha.
        if (detailQTitleText != null) {
            detailQTitleText.setAlpha(alpha);
        }
        if (detailCountText != null){
            detailCountText.setAlpha(alpha);
        }
        if (detailQTitleText != null){
            detailMaxCountText.setAlpha(alpha);
        }
    }

    /**
     * The title is shown only in the detail mode.
     */
    public void setTitle(String title) {
        this.title = title;
    }
}
