/*
 * Shows a product image, a message line and an optional share button in one relative layout. The
 * child views are looked up once at construction and kept in fields, and the setters write to them
 * directly. The share button is made visible only when setShareButton is called.
 */
package com.cysario.fly.pay.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cysario.fly.app.image.ImageLoader;
import com.teldebex.e7plife.R;

/**
 * 可以顯示分享鈕的商品資訊view
 */

public class ProductInfoWithButtonView extends RelativeLayout {
    private ImageView productImage;
    private Button shareButton;
    private TextView messageView;

    public ProductInfoWithButtonView(Context context) {
        super(context);
        initView(context);
    }

    public ProductInfoWithButtonView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public ProductInfoWithButtonView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }

    private void initView(Context context) {
        RelativeLayout.inflate(context, R.layout.pay_product_info_with_button_view, this);

        this.productImage = (ImageView) findViewById(R.id.iv_pay_product);
        this.shareButton = (Button) findViewById(R.id.btn_share_product);
        this.messageView = (TextView) findViewById(R.id.tv_pay_message);
    }

    public void setMessage(String message) {
        messageView.setText(message);
    }

    public void setProductImage(String url) {
        // A new loader is made on each call, and the URL, target view and loading drawable are
        // passed to it together.
        ImageLoader imageLoader = new ImageLoader();
        imageLoader.loadUrlSimple(getContext(), url, productImage, R.drawable.full_img_loading, false);
    }

    public void setShareButton(String text, OnClickListener clickListener) {
        // Visibility is set here, so the button appears only once a label and a click listener are
        // supplied.
        shareButton.setVisibility(VISIBLE);
        shareButton.setText(text);
        shareButton.setOnClickListener(clickListener);
    }

}
