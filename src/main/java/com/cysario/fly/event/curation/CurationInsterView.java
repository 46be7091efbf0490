/*
 * Inflates a layout with a FadingImageView, a count TextView and a shadow view. It sizes the image
 * container to half the screen width and places the count text down the container's right side.
 * Callers then set the image URL, the count and the visibility of the count and the shadow.
 */
package com.cysario.fly.event.curation;

import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cysario.fly.app.image.FadingImageView;
import com.cysario.fly.app.image.ImageLoader;
import com.cysario.fly.app.utility.SystemUtility;
import com.teldebex.e7plife.R;

import java.util.Locale;

public class CurationInsterView extends LinearLayout {
    private RelativeLayout container;
    private FadingImageView image;
    private TextView countText;
    private View shadowView;

    public CurationInsterView(Context context) {
        this(context, null);
    }

    public CurationInsterView(Context context, AttributeSet attrs) {
        this(context, attrs,0);
    }

    public CurationInsterView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        inflate(context, R.layout.curation_inster_layout, this);

        container = (RelativeLayout) findViewById(R.id.rl_curation_inster);
        image = (FadingImageView) findViewById(R.id.img_curation_inster_img);
        countText = (TextView) findViewById(R.id.txt_curation_inster_count);
        shadowView= findViewById(R.id.curation_inster_img_shadow);

        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        DisplayMetrics mDisplayMetrics = getResources().getDisplayMetrics();
        // Scales a 640×320 design to the screen width: 1080 px wide gives a scale of 1.6875 and a
        // height of 540 px, always half the width.
        float scale = (float) mDisplayMetrics.widthPixels / 640.0f;
        int height = (int) (320.0f * scale);
        params.height = height;
        params.setMargins(0,(int) SystemUtility.dipToPixels(16.0f, getContext()),0,0);
        container.setLayoutParams(params);


        RelativeLayout.LayoutParams txtParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // The count text starts 65 % of the way down the container, so 351 px for a 540 px
        // container.
        txtParams.setMargins(0, (int)(container.getLayoutParams().height*0.65), 0, 0);
        txtParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        countText.setLayoutParams(txtParams);
    }

    public void setCount(int count){
        // The count is formatted into the string resource's format pattern with the default
        // locale.
        countText.setText(String.format(Locale.getDefault(), getContext().getString(R.string.product_theme_count), count));
    }
    public void setCountVisible(int visibility){
        countText.setVisibility(visibility);
    }
    public void setImgUrl(String url) {
        ImageLoader imageLoader = new ImageLoader();
        // A new ImageLoader is made for each call, and full_img_loading is shown while the URL
        // loads.
        imageLoader.loadUrlSimple(getContext(), url, image, R.drawable.full_img_loading, false);
    }
    public void setShadowVisible(int visibility){
        shadowView.setVisibility(visibility);
    }
}
