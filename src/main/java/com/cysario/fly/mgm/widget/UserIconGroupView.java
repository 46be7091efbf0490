/*
 * Draws a horizontal row of circular icons, each with a white ring behind it, where each icon
 * slides partly under the one to its left. Icons come in as bitmaps or drawables. A bitmap becomes
 * a paint that fills a circle with the bitmap as a shader. A drawable is bounded to the icon
 * square. Each addition recounts the visible icons and requests a new layout. Measuring and
 * drawing both use the padding, icon size, overlap and visible count, and init derives the drawing
 * geometry once from attributes read beforehand.
 */
package com.cysario.fly.mgm.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import androidx.core.content.res.ResourcesCompat;

import com.cysario.fly.app.image.CircleDrawable;
import com.cysario.fly.app.utility.LogUtils;
import com.teldebex.e7plife.StyleableAttrs;

import java.util.ArrayList;
import java.util.List;

public class UserIconGroupView extends ImageView {

     private Drawable placeholder;

     private int placeholderRes = 0;

     /**
      * Caps the icons that are measured and drawn unless showAllIcons is set; with a limit of 3
      * and five icons, only the first three appear.
      */
     private int iconLimit = 3;

     /**
      * Pixels each icon slides under its left neighbour; the horizontal step between icons is
      * iconSize minus this value.
      */
     private int iconOverlap = 0;

     /**
      * Side of each icon square in pixels; bitmaps are scaled to it and drawables are bounded by
      * it.
      */
     private int iconSize = 20;

     private boolean showAllIcons = false;

     /**
      * Stroke width of the white ring; it also enlarges the ring radius and shifts the ring centre
      * computed in init.
      */
     int borderWidth = 4;

     /**
      * Number of icons onDraw walks; updateVisibleCount sets it and clearIcons zeroes it.
      */
     int visibleCount = 0;

     Paint paint = new Paint();

     /**
      * The four geometry values from here on are derived once in init from iconSize, borderWidth
      * and iconOverlap, and adding icons does not change them.
      */
     int circleRadius = 0;

     int centerOffset = 0;

     int iconRadius = 0;

     int iconStep = 0;

     List<Icon> icons = new ArrayList<>();

     /**
      * Decides which representation onDraw uses when an icon holds both a paint and a drawable,
      * which happens after setIcon is called on a drawable icon.
      */
     private boolean bitmapFirst = true;

     Bitmap previewBitmap;

     public boolean isBitmapFirst() {
          return this.bitmapFirst;
     }

     public UserIconGroupView(Context context) {
          this(context, (AttributeSet)null);
     }

     public UserIconGroupView(Context context, AttributeSet attrs) {
          this(context, attrs, 0);
     }

     public UserIconGroupView(Context context, AttributeSet attrs, int defStyleAttr) {
          super(context, attrs, defStyleAttr);
          // Each getter falls back to the field's current value, so the field initialisers act as
          // the defaults.
          TypedArray typedArray = context.obtainStyledAttributes(attrs, StyleableAttrs.userIconGroupView, defStyleAttr, 0);

          try {
               this.placeholderRes = typedArray.getResourceId(3, this.placeholderRes);
               this.iconLimit = typedArray.getInt(1, this.iconLimit);
               this.iconOverlap = typedArray.getDimensionPixelSize(2, this.iconOverlap);
               this.iconSize = typedArray.getDimensionPixelSize(4, this.iconSize);
               this.showAllIcons = typedArray.getBoolean(0, this.showAllIcons);
               this.borderWidth = typedArray.getDimensionPixelSize(5, this.borderWidth);
          } finally {
               // Recycling in finally returns the TypedArray even if a read throws.
               typedArray.recycle();
          }

          // init must run after the attribute reads because the ring and step geometry depend on
          // iconSize, borderWidth and iconOverlap.
          this.init(context);
     }

     private void init(Context context) {
          try {
               // Sample icons for the layout editor preview
               if (this.isInEditMode()) {
                    this.setPlaceHolder(this.placeholderRes);

                    // 載入並縮放
                    Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), placeholderRes);
                    String info = bitmap.getWidth() + "|" + bitmap.getDensity();

                    // createScaledBitmap can return the source itself, so the source is recycled
                    // only when a new bitmap came back.
                    Bitmap scaledBitmap = Bitmap.createScaledBitmap(bitmap, this.iconSize , this.iconSize , false);

                    if (scaledBitmap != bitmap) {
                         bitmap.recycle();
                    }
                    previewBitmap = scaledBitmap;

                    info = previewBitmap.getWidth() + "|" + bitmap.getDensity();

                    // A solid magenta square of the icon size; three copies of it plus two of the
                    // scaled placeholder give five sample icons.
                    Bitmap colorBitmap = Bitmap.createBitmap(this.iconSize, this.iconSize, Bitmap.Config.ARGB_4444);
                    Canvas canvas = new Canvas();
                    canvas.setBitmap(colorBitmap);
                    canvas.drawColor(Color.MAGENTA);

                    this.addBitmapIcon(colorBitmap);
                    this.addBitmapIcon(colorBitmap);
                    this.addBitmapIcon(colorBitmap);
                    this.addBitmapIcon(previewBitmap);
                    this.addBitmapIcon(previewBitmap);

                    colorBitmap.recycle();
               }

               this.paint.setAntiAlias(true);
               this.paint.setDither(true);
               this.paint.setColor(Color.WHITE);
               this.paint.setTextSize(40f);
               this.paint.setStyle(Paint.Style.STROKE);

               this.paint.setStrokeWidth((float)this.borderWidth);
               // With iconSize 20 and borderWidth 4 this gives circleRadius 12, centerOffset 11
               // and iconRadius 10, and iconStep is 15 for an overlap of 5; integer division drops
               // odd halves.
               this.circleRadius = this.iconSize / 2 + this.borderWidth / 2;
               this.centerOffset = this.iconSize / 2 + this.borderWidth / 4;
               this.iconRadius = this.iconSize / 2;
               this.iconStep = this.iconSize - this.iconOverlap;
          } catch (Exception e) {
               LogUtils.logException(e);
          }

     }

     /**
      * Counts every icon when showAllIcons is set, otherwise at most iconLimit; it is called after
      * each add and after setIcon.
      */
     private void updateVisibleCount() {
          try {
               this.visibleCount = this.showAllIcons ? this.icons.size() : Math.min(this.iconLimit, this.icons.size());
          } catch (Exception e) {
               LogUtils.logException(e);
          }

     }

     /**
      * EXACTLY returns the given size. Otherwise the height is top padding plus iconSize plus
      * bottom padding, capped by the spec size under AT_MOST; with no padding and iconSize 20, an
      * AT_MOST 15 spec yields 15.
      */
     private int measureHeight(int heightMeasureSpec) {
          int result = 0;
          try {
               int mode = MeasureSpec.getMode(heightMeasureSpec);
               int size = MeasureSpec.getSize(heightMeasureSpec);
               if (mode == MeasureSpec.EXACTLY) {
                    return size;
               } else {
                    result = this.getPaddingTop() + this.iconSize + this.getPaddingBottom();
                    if (mode == MeasureSpec.AT_MOST) {
                         result = Math.min(result, size);
                    }

                    return result;
               }
          } catch (Exception e) {
               LogUtils.logException(e);
          }
          return result;
     }

     private int measureWidth(int measureSpec) {
          try {
               int result = 0;
               int specMode = MeasureSpec.getMode(measureSpec);
               int specSize = MeasureSpec.getSize(measureSpec);
               if (specMode == MeasureSpec.EXACTLY) {
                    result = specSize;
               } else {
                    if (this.showAllIcons) {
                         // One step per icon plus a final overlap lets the last icon show in full:
                         // three icons of size 20 with overlap 5 and no padding give 15 * 3 + 5 =
                         // 50. With no icons the width is the padding plus the overlap.
                         result = this.getPaddingLeft() + (this.iconSize - this.iconOverlap) * this.icons.size() + this.iconOverlap + this.getPaddingRight();
                    } else {
                         // Same formula with the count capped by iconLimit, matching
                         // updateVisibleCount.
                         result = this.getPaddingLeft() + (this.iconSize - this.iconOverlap) * Math.min(this.iconLimit, this.icons.size()) + this.iconOverlap + this.getPaddingRight();
                    }

                    if (specMode == MeasureSpec.AT_MOST) {
                         result = Math.min(result, specSize);
                    }
               }

               return result;
          } catch (Exception e) {
               LogUtils.logException(e);
               return 0;
          }
     }

     public void addBitmapIcon(Bitmap b) {
          try {
               // Scaling to the icon square lines the clamped shader up with the circle that
               // onDraw draws at (iconRadius, iconRadius).
               Bitmap b64 = Bitmap.createScaledBitmap(b, this.iconSize, (this.iconSize), false);

               BitmapShader shader1 = new BitmapShader(b64, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);

               Paint p = new Paint();
               p.setAntiAlias(true);
               p.setDither(true);
               p.setShader(shader1);

               this.icons.add(new Icon(p));
               // Recounting and relayout let the measured width grow with the new icon.
               this.updateVisibleCount();
               this.requestLayout();
          } catch (Exception e) {
               LogUtils.logException(e);
          }

     }

     public void addDrawableIcon(Drawable drawable) {
          try {
               // Bounds start at the origin; the translate in onDraw then moves the drawable into
               // its slot.
               drawable.setBounds(0, 0, this.iconSize, this.iconSize);
               this.icons.add(new Icon(drawable));
               this.updateVisibleCount();
               this.requestLayout();
          } catch (Exception e) {
               LogUtils.logException(e);
          }

     }

     public void clearIcons() {
          try {
               // visibleCount is zeroed directly so onDraw stops drawing icons, and the relayout
               // shrinks the width to padding plus overlap.
               this.visibleCount = 0;
               if (this.icons != null) {
                    this.icons.clear();
               }

               this.requestLayout();
          } catch (Exception e) {
               LogUtils.logException(e);
          }

     }

     public int getIconLimit() {
          return this.iconLimit;
     }

     public int getIconSize() {
          return this.iconSize;
     }

     public int getNowIconCount() {
          return this.icons == null ? 0 : this.icons.size();
     }

     @Override
     protected void onDraw(Canvas canvas) {
          super.onDraw(canvas);

          try {
               int x = this.getPaddingLeft();
               int y = this.getPaddingTop();

               // The loop also checks the list size. Later icons are drawn after earlier ones, so
               // each covers the overlapped edge of its left neighbour.
               for(int i = 0; i < this.visibleCount && i < this.icons.size(); ++i) {
                    int offset = x + this.iconStep * i;
                    // Moving the origin to the icon's slot lets the ring, the shader circle and
                    // the drawable bounds all use icon-local coordinates; with iconStep 15 and
                    // left padding 4, the third icon lands at x = 34.
                    canvas.translate((float)offset, (float)y);
                    // The ring is drawn before the icon so the icon paints over it.
                    canvas.drawCircle((float)this.centerOffset, (float)this.centerOffset, (float)this.circleRadius, this.paint);
                    if (isBitmapFirst()) {
                         if (this.icons.get(i).getPaint() != null) {
                              canvas.drawCircle((float)this.iconRadius, (float)this.iconRadius, (float)this.iconRadius, this.icons.get(i).getPaint());
                         }
                         else if (this.icons.get(i).getDrawable() != null) {
                              Drawable drawable = this.icons.get(i).getDrawable();
                              drawable.draw(canvas);
                         }
                    } else {
                         if (this.icons.get(i).getDrawable() != null) {
                              Drawable drawable = this.icons.get(i).getDrawable();
                              drawable.draw(canvas);
                         }
                         else if (this.icons.get(i).getPaint() != null) {
                              canvas.drawCircle((float)this.iconRadius, (float)this.iconRadius, (float)this.iconRadius, this.icons.get(i).getPaint());
                         }
                    }

                    // Undoing the translate restores the origin, since each slot offset is
                    // measured from the padding, not from the previous icon.
                    canvas.translate((float)(-offset), (float)(-y));
               }
          } catch (Exception e) {
               LogUtils.logException(e);
          }

     }

     @Override
     protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
          try {
               this.setMeasuredDimension(this.measureWidth(widthMeasureSpec), this.measureHeight(heightMeasureSpec));
          } catch (Exception e) {
               LogUtils.logException(e);
          }

     }

     public void setBitmapFirst(boolean needBitmapFirst) {
          this.bitmapFirst = needBitmapFirst;
     }

     /**
      * Replaces only the paint of the icon at index with a new circle-shader paint. An index
      * outside the list throws and is only logged; on a drawable icon this leaves both
      * representations, and bitmapFirst picks which one is drawn.
      */
     public void setIcon(int index, Bitmap b) {
          try {
               BitmapShader shader1 = new BitmapShader(Bitmap.createScaledBitmap(b, this.iconSize, (this.iconSize), false), Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);

               Paint p = new Paint();
               p.setAntiAlias(true);
               p.setDither(true);
               p.setShader(shader1);

               this.icons.get(index).setPaint(p);
               this.updateVisibleCount();
               this.requestLayout();
          } catch (Exception e) {
               LogUtils.logException(e);
          }

     }

     /**
      * Loads the resource, wraps it with CircleDrawable and sizes its bounds to the icon square;
      * failures such as an unknown resource id are logged.
      */
     public void setPlaceHolder(int placeHolder) {
          try {
               this.placeholderRes = placeHolder;
               this.placeholder = ResourcesCompat.getDrawable(this.getResources(), this.placeholderRes, null);

               this.placeholder = CircleDrawable.wrap(placeholder);

               Rect bounds = placeholder.getBounds();
               if (bounds == null) {
                    placeholder.setBounds(new Rect(0, 0, iconSize, iconSize));
               } else {
                    bounds.set(0, 0, iconSize, iconSize);
               }
          } catch (Exception e) {
               LogUtils.logException(e);
          }

     }

     /**
      * One icon held either as a shader paint or as a drawable; only the paint can be replaced
      * later.
      */
     class Icon {
          private Drawable drawable;
          private Paint paint;

          public Icon(Paint paint){
               this.paint = paint;
          }

          public Icon(Drawable drawable)
          {
               this.drawable = drawable;
          }

          public Drawable getDrawable() {
               return this.drawable;
          }

          public Paint getPaint() {
               return paint;
          }

          public void setPaint(Paint paint) {
               this.paint = paint;
          }
     }
}
