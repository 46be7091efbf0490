/*
 * Shows a horizontally scrolling row of square thumbnails loaded from a list of image URLs.
 * setImageResource first makes sure a single horizontal LinearLayout is the scroll view's child,
 * then replaces its contents with one ImageView per URL. Each thumbnail is a third of the screen
 * width wide and high, with a 15-pixel right margin. A click listener set on this view is handed
 * to each thumbnail rather than to the scroll view itself.
 */
package com.cysario.fly.myrfcard;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.cysario.fly.app.image.ImageLoader;

import java.util.ArrayList;

public class RFCardsImageScrollView extends HorizontalScrollView
{
    private OnClickListener itemClickListener = null;

    public RFCardsImageScrollView(Context context)
    {
        super(context);
    }

    public RFCardsImageScrollView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
    }

    public RFCardsImageScrollView(Context context, AttributeSet attrs)
    {
        super(context, attrs);

    }

    /**
     * The view id is the URL's index in the list, so a shared click listener can tell thumbnails
     * apart by id. The listener is captured when the view is created, so it must be set before
     * setImageResource to reach the thumbnails.
     */
    private ImageView createImageView(int id)
    {
        ImageView iv = new ImageView(getContext());
        iv.setId(id);
        iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
        iv.setOnClickListener(itemClickListener);

        int w = getResources().getDisplayMetrics().widthPixels / 3;
        LinearLayout.LayoutParams ll = new LinearLayout.LayoutParams(w, w);
        ll.setMargins(0, 0, 15, 0);
        return iv;
    }

    private void ensureLinearLayout()
    {
        if (getChildCount() <= 0 || !(getChildAt(0) instanceof LinearLayout))
        {
            LinearLayout layout = new LinearLayout(getContext());
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
            layout.setLayoutParams(layoutParams);
            layout.setOrientation(LinearLayout.HORIZONTAL);
            addView(layout);
        }
    }

    private void setResourcesChildView(ArrayList<String> images)
    {
        // Fills the row only when the container is the sole child. Earlier thumbnails are removed
        // first, so each call replaces the whole row.
        if (getChildCount() == 1 && getChildAt(0) instanceof LinearLayout)
        {
            LinearLayout layout = (LinearLayout) getChildAt(0);
            layout.removeAllViews();
            int w = getResources().getDisplayMetrics().widthPixels / 3;
            LinearLayout.LayoutParams ll = new LinearLayout.LayoutParams(w, w);
            ll.setMargins(0, 0, 15, 0);

            for (int i = 0; i < images.size(); i++)
            {
                ImageView imageView = createImageView(i);
                layout.addView(imageView, ll);
                ImageLoader imLoader = new ImageLoader();
                imLoader.loadUrlSimple(getContext(), images.get(i), imageView, 0, false);
            }
        }
    }

    public void setImageResource(ArrayList<String> images)
    {
        ensureLinearLayout();
        setResourcesChildView(images);
    }

    @Override
    public void setOnClickListener(OnClickListener l)
    {
        itemClickListener = l;
    }
}
