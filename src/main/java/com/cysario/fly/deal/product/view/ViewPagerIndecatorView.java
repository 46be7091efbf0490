/*
 * Page indicator that works in two modes. Number mode inflates three TextViews and shows the
 * one-based current page and a total. Dot mode keeps one SquareImageView child per page and marks
 * the selected child either by swapping drawables (twoDrawableMode) or by setting its activated
 * state. setTotalPage builds or trims the children and the total. setCurrentPage then marks the
 * selection and stores currentPage so the next call can unmark it. Margin, drawables and
 * pageResource only reach children created by a later setTotalPage call.
 */
package com.cysario.fly.deal.product.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cysario.fly.app.image.SquareImageView;
import com.cysario.fly.app.utility.LogUtils;
import com.teldebex.e7plife.R;

public class ViewPagerIndecatorView extends LinearLayout {
    /**
     * Zero-based index of the marked page, used to unmark it on the next setCurrentPage.
     */
    private int currentPage = 0;
    private int pageResource = 0;
    private Drawable normalDrawable = null;
    private Drawable selectedDrawable = null;
    private int indicatorMargin = 0;
    private int numberTextSize = 20;
    private boolean numberMode = false;
    private int numberTextColor = Color.WHITE;
    boolean twoDrawableMode = false;
    /**
     * Highest total shown in number mode; setCurrentPage raises it, e.g. total 3 and index 4 shows
     * 5 of 5.
     */
    private int maxPage = 0;
    /**
     * These stay null until initNumberView runs, so the text setters check them first.
     */
    private TextView tvPage, tvSeperator, tvTotal;

    public ViewPagerIndecatorView(Context context) {
        this(context, null);
    }

    public ViewPagerIndecatorView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ViewPagerIndecatorView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Index 0 is the margin, 1 and 2 the normal and selected drawables, 3 number mode, 4 the
        // color and 5 the text size; a missing attribute keeps the field default.
        TypedArray attributeArray = context.obtainStyledAttributes(attrs, R.styleable.viewPagerIndicator, defStyle, 0);
        normalDrawable = attributeArray.getDrawable(1);
        selectedDrawable = attributeArray.getDrawable(2);
        indicatorMargin = attributeArray.getDimensionPixelSize(0, indicatorMargin);
        numberTextSize = attributeArray.getDimensionPixelSize(5, numberTextSize);
        numberMode = attributeArray.getBoolean(3, false);
        numberTextColor = attributeArray.getColor(4, Color.WHITE);
        attributeArray.recycle();

        if (numberMode) {
            initNumberView(context);
            if (isInEditMode()) {
                setTotalPage(199);
                setCurrentPage(17);
            }
        } else {
            // The selected drawable falls back to the normal one, so a selection always has a
            // drawable when a normal one is set.
            if (selectedDrawable == null) {
                selectedDrawable = normalDrawable;
            }

            // In the layout preview the fallback makes both blocks run when a normal drawable
            // exists. The second setTotalPage(5) finds five children and adds none.
            if (isInEditMode()) {
                if (normalDrawable != null && selectedDrawable != null) {
                    twoDrawableMode = true;
                    setTotalPage(5);
                    setCurrentPage(0);
                }
                if (normalDrawable != null) {
                    setTotalPage(5);
                    setCurrentPage(0);
                }
            }
        }
    }

    private void initNumberView(Context i_context) {
        // Inflation attaches the layout to this view and must come before the TextView lookups.
        inflate(i_context, R.layout.widget_viewpagerindicator_number, this);

        tvPage = (TextView) findViewById(R.id.tv_page);
        tvSeperator = (TextView) findViewById(R.id.tv_seperator);
        tvTotal = (TextView) findViewById(R.id.tv_total);

        setTextColor(numberTextColor);
        setTextSize(numberTextSize);
    }

    private void setTextColor(int i_color) {
        if (tvPage != null && tvSeperator != null && tvTotal != null) {
            tvPage.setTextColor(i_color);
            tvSeperator.setTextColor(i_color);
            tvTotal.setTextColor(i_color);
        }
    }

    /**
     * @param i_size: in pixel
     */
    private void setTextSize(int i_size) {
        // COMPLEX_UNIT_PX keeps the pixel value from getDimensionPixelSize from being scaled
        // again.
        if (tvPage != null && tvSeperator != null && tvTotal != null) {
            tvPage.setTextSize(TypedValue.COMPLEX_UNIT_PX, i_size);
            tvSeperator.setTextSize(TypedValue.COMPLEX_UNIT_PX, i_size);
            tvTotal.setTextSize(TypedValue.COMPLEX_UNIT_PX, i_size);
        }
    }

    public void setCurrentPage(int i_selectedPage) {
        try {
            if (numberMode) {
                tvPage.setText(String.valueOf(i_selectedPage + 1));

                if (i_selectedPage + 1 > maxPage) {
                    tvTotal.setText(String.valueOf(i_selectedPage + 1));
                    maxPage = i_selectedPage + 1;
                }
            } else {
                // Returns without storing the index when there are no children or the index is
                // above the count. An index equal to the count passes, getChildAt returns null and
                // nothing is marked.
                if (getChildCount() == 0 || currentPage > getChildCount() || i_selectedPage > getChildCount()) {
                    return;
                }
                // The casts require children to be SquareImageViews, as setTotalPage creates them.
                if (twoDrawableMode) {
                    if (currentPage != i_selectedPage && getChildAt(currentPage) != null) {
                        ((SquareImageView) getChildAt(currentPage)).setImageDrawable(normalDrawable);
                    }

                    final View view = getChildAt(i_selectedPage);
                    if (view != null) {
                        ((SquareImageView) view).setImageDrawable(selectedDrawable);
                    }
                } else {
                    // Only a drawable that reacts to the activated state shows the change.
                    if (currentPage != i_selectedPage && getChildAt(currentPage) != null) {
                        getChildAt(currentPage).setActivated(false);
                    }

                    final View view = getChildAt(i_selectedPage);
                    if (view != null) {
                        view.setActivated(true);
                    }
                }
            }

            currentPage = i_selectedPage;
        } catch (Exception e) {
            // Exceptions are logged, not thrown, and currentPage then keeps its old value.
            LogUtils.logException(e);
        }
    }

    public void setIndicatorMargin(int i_indicatorMargin) {
        indicatorMargin = i_indicatorMargin;
    }

    /**
     * Views are inflated only when switching from off to on; switching off leaves them in place.
     */
    public void setNumberMode(boolean i_enable) {
        if (numberMode == false && i_enable == true) {
            initNumberView(getContext());
        }
        numberMode = i_enable;
    }

    public void setNumberModeTextColor(int i_color) {
        numberTextColor = i_color;
        setTextColor(i_color);
    }

    public void setPageResource(int i_pageResource) {
        pageResource = i_pageResource;
    }

    /**
     * The selected drawable comes first; existing children keep their images until setCurrentPage
     * swaps them.
     */
    public void setPointResource(final Drawable i_selectedPageResource, final Drawable i_normalPageResource) {
        selectedDrawable = i_selectedPageResource;
        normalDrawable = i_normalPageResource;
        twoDrawableMode = true;
    }

    public void setTotalPage(final int i_totalPage) {
        if (numberMode) {
            // If currentPage is above the total, both the field and the page text are set to the
            // total, e.g. 9 and 5 gives 5.
            if (currentPage > i_totalPage) {
                currentPage = i_totalPage;
                tvPage.setText(String.valueOf(i_totalPage));
            }
            tvTotal.setText(String.valueOf(i_totalPage));
            maxPage = i_totalPage;
        } else {
            // Zero or a negative total clears every child.
            if (i_totalPage < 1) {
                removeAllViews();
            } else if (getChildCount() > i_totalPage) {
                // Removes count minus total views starting at total, e.g. 7 children and total
                // 5 removes indices 5 and 6.
                removeViews(i_totalPage, getChildCount() - i_totalPage);
                // The selection is clamped to the last index, e.g. 6 with total 5 becomes 4,
                // without re-marking that child.
                if (currentPage >= i_totalPage) {
                    currentPage = i_totalPage - 1;
                }
            } else {
                // All new children share one params object: width wraps, height fills the parent.
                final LinearLayout.LayoutParams iv_lp = new LinearLayout.LayoutParams(
                        LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
                iv_lp.leftMargin = indicatorMargin;
                iv_lp.rightMargin = indicatorMargin;
                // Only missing children are appended, so existing ones keep their marked state.
                for (int i = getChildCount(); i < i_totalPage; i++) {
                    final SquareImageView ivNormal = new SquareImageView(getContext(), true);
                    ivNormal.setLayoutParams(iv_lp);
                    if (normalDrawable != null) {
                        ivNormal.setImageDrawable(normalDrawable);
                    } else {
                        ivNormal.setImageResource(pageResource);
                    }
                    addView(ivNormal, iv_lp);
                }
            }
        }
    }

    /**
     * Changes how future selections are drawn without redrawing current children.
     */
    public void setTwoDrawableMode(boolean twoDrawableMode) {
        this.twoDrawableMode = twoDrawableMode;
    }
}
