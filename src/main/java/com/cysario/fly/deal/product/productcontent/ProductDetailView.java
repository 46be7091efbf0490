/*
 * Shows a deal's header in a RelativeLayout inflated from a fixed layout: an image pager with
 * arrow buttons, category, name, price lines, sold count, an end-time countdown and two rows of
 * tags. Every constructor calls initViews to inflate and look up the children, so setProductDetail
 * can later fill them from a ProductDetailDTO; with a null Activity it does nothing. The countdown
 * is tied to the window: detaching cancels the timer, and reattaching restarts it from the
 * remembered end time. The image height is computed once and shared by all instances through a
 * static field.
 */
package com.cysario.fly.deal.product.productcontent;

import android.app.Activity;
import android.content.Context;
import android.graphics.Paint;
import androidx.viewpager.widget.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cysario.fly.app.utility.CountDownTextTimer;
import com.cysario.fly.app.utility.StringUtils;
import com.cysario.fly.deal.product.DealTagEnum;
import com.teldebex.e7plife.R;

import java.util.ArrayList;
import java.util.Date;

public class ProductDetailView extends RelativeLayout {
    /**
     * Null until the first instance is built. After that it holds the height taken from that first
     * context's screen width.
     */
    private static Double imageHeight = null;
    
    private TextView categoryText;
    private TextView productNameText;
    private TextView subScriptionText;
    private TextView discountText;
    private TextView priceText;
    private TextView oriPriceText;
    private TextView buyCounterText;
    private TextView timeText;
    /**
     * Null whenever no countdown is running, which onAttachedToWindow uses to decide whether to
     * restart.
     */
    private CountDownTextTimer countdownTimer;
    /**
     * Kept after detach so a later attach can restart the countdown against the same end time.
     */
    private Date countdownEndTime;
    private LinearLayout dealTagBox;   // 放置目前商品所含有的DealTag / deal-tag
    private LinearLayout subTagBox;    // 放置目前商品所含有的子Tag / deal-sub-tag
    
    ViewPager couponImagePager;
    ImageButton leftArrowButton;
    ImageButton rightArrowButton;
    
    public ProductDetailView(Context context) {
        super(context);
        
        initViews(context);
    }
    public ProductDetailView(Context context, AttributeSet attrs) {
        super(context, attrs);
        
        initViews(context);
    }
    public ProductDetailView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        
        initViews(context);
    }
    
    private void initViews(Context context) {
        inflate(context, R.layout.product_detail_view, this);
        // 抓圖片
        couponImagePager = (ViewPager)findViewById(R.id.vpv_coupon_image);
        adjustImageHeight(context);
        leftArrowButton  = (ImageButton)findViewById(R.id.imgbtn_left_arrow);
        rightArrowButton = (ImageButton)findViewById(R.id.imgbtn_right_arrow);
        
        buyCounterText = (TextView)findViewById(R.id.txt_deal_content_buycounter);
        categoryText   = (TextView)findViewById(R.id.txt_deal_content_category);
        productNameText = (TextView)findViewById(R.id.txt_product_name);
        discountText   = (TextView)findViewById(R.id.txt_deal_content_discount);
        priceText      = (TextView)findViewById(R.id.txt_deal_content_price);
        oriPriceText   = (TextView)findViewById(R.id.txt_deal_content_ori_price);
        // setFlags replaces all paint flags with strike-through, so anti-aliasing has to be turned
        // back on just after.
        oriPriceText.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
        oriPriceText.getPaint().setAntiAlias(true);
        timeText       = (TextView)findViewById(R.id.txt_product_time);          // 結檔時間//倒數//
        dealTagBox     = (LinearLayout)findViewById(R.id.dealtag_box);           // 一般Tag集合
        subTagBox      = (LinearLayout)findViewById(R.id.subtag_box);            // 特定Tag集合
        subScriptionText = (TextView)findViewById(R.id.txt_product_sub_scription);   // 產生細項(地點猜謎和)
    }
    
    private void adjustImageHeight(Context context) {
        if (imageHeight == null) {
            // Keeps a 480:267 width-to-height ratio. A 1080-pixel-wide screen gives 1080 * 267 /
            // 480 = 600.75, and intValue truncates that to 600.
            imageHeight = (double)context.getResources().getDisplayMetrics().widthPixels * 267 / 480;
        }
        
        // The pager was inflated into this view, so it already has layout params to change.
        couponImagePager.getLayoutParams().height = imageHeight.intValue();
    }
    
    private void startCountdown(Date dt) {
        // Cancels any earlier timer first, so only one timer writes to timeText.
        if (countdownTimer != null) {
            countdownTimer.cancel();
            countdownTimer = null;
        }
        
        countdownEndTime = dt;
        // The remaining time is measured from now and ticks every 1000 ms. dt must be non-null.
        countdownTimer = new CountDownTextTimer(dt.getTime() - System.currentTimeMillis(), 1000, timeText);
        countdownTimer.start();
    }
    
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Restarts only when setProductDetail has stored an end time and a detach has cleared the
        // timer. The remaining time is measured again from the current clock.
        if (countdownTimer == null && countdownEndTime != null) {
            startCountdown(countdownEndTime);
        }
    }
    
    @Override
    protected void onDetachedFromWindow() {
        // Cancels before super.onDetachedFromWindow so that the detached view gets no more ticks.
        if (countdownTimer != null) {
            countdownTimer.cancel();
            countdownTimer = null;
        }
        super.onDetachedFromWindow();
    }
    
    public void setProductDetail(Activity activity, ProductDetailDTO productDetailDTO) {
        
        if (activity != null) {
            
            // 設置左右鍵
            leftArrowButton.setVisibility(View.INVISIBLE);
            rightArrowButton.setVisibility(productDetailDTO.getAllImageUri().size() > 1 
                    ? View.VISIBLE : View.INVISIBLE);
            
            rightArrowButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        // Moves one page right. Any exception from the pager is ignored.
                        couponImagePager.setCurrentItem(couponImagePager.getCurrentItem() + 1);
                    } catch (Exception e) {}
                }
            });
            
            leftArrowButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        couponImagePager.setCurrentItem(couponImagePager.getCurrentItem() - 1);
                    } catch (Exception e) {}
                }
            });
            
            ImageUrlPagerAdapter pipAdapter = new ImageUrlPagerAdapter(activity, productDetailDTO.getAllImageUri());
            couponImagePager.setAdapter(pipAdapter);
            couponImagePager.setCurrentItem(0);
            
            // Only the first and last pages hide an arrow, and here they use GONE, while the
            // initial state uses INVISIBLE. With 3 images, index 1 shows both arrows and index 2
            // hides the right one.
            couponImagePager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
                @Override
                public void onPageSelected(int index) {
                    
                    if (index == 0) {
                        leftArrowButton.setVisibility(View.GONE);
                        rightArrowButton.setVisibility(View.VISIBLE);
                    } else if (index == couponImagePager.getAdapter().getCount() - 1) {
                        
                        leftArrowButton.setVisibility(View.VISIBLE);
                        rightArrowButton.setVisibility(View.GONE);
                    } else {
                        leftArrowButton.setVisibility(View.VISIBLE);
                        rightArrowButton.setVisibility(View.VISIBLE);
                    }
                }
            });
            
            buyCounterText.setText(productDetailDTO.getSoldStatus());
            startCountdown(productDetailDTO.getEndTime());
            
            // 抓DefaultActivityName（商圈名稱），有TravelPlace則從TravelPlace顯示
            String defaultActivityName = productDetailDTO.getDefaultActivityName();
            String travelPlace = productDetailDTO.getPlaceOfTravel();
            
            // Both getters return an empty string for null, so equals("") is the only emptiness
            // test needed.
            if (!travelPlace.equals("")) {
                categoryText.setText(travelPlace);
                categoryText.setVisibility(View.VISIBLE);
            } else if (!defaultActivityName.equals("")) {
                categoryText.setText(defaultActivityName);
                categoryText.setVisibility(View.VISIBLE);
            } else {
                categoryText.setVisibility(View.GONE);
            }
            
            productNameText.setText(productDetailDTO.getName());
            
            // There are three cases. A positive truncated Price shows price, discount and original
            // price, so a Price of 0.5 counts as 0. Otherwise a FamilyMart deal that shows its
            // exchange price uses the deal_price_fami format: an ExchangePrice of 35.0 is
            // formatted as 35. In every other case the discount text goes into the price field.
            if (productDetailDTO.getPrice() > 0) {
                discountText.setVisibility(View.VISIBLE);
                discountText.setText(productDetailDTO.getDiscount());   // 抓折數
                priceText.setVisibility(View.VISIBLE);
                priceText.setText(String.format(getResources().getString(R.string.deal_price), productDetailDTO.getPrice()));
                oriPriceText.setVisibility(View.VISIBLE);
                oriPriceText.setText(String.format(getResources().getString(R.string.deal_ori_price), productDetailDTO.getOriginalPrice()));
            } else if (productDetailDTO.isFamilyMart() && productDetailDTO.showExchangePrice()) {
                discountText.setVisibility(View.VISIBLE);
                discountText.setText(productDetailDTO.getDiscount());   // 抓折數
                priceText.setVisibility(View.VISIBLE);
                priceText.setText(String.format(getResources().getString(R.string.deal_price_fami), productDetailDTO.getFamilyMartPrice()));
                oriPriceText.setVisibility(View.VISIBLE);
                oriPriceText.setText(String.format(getResources().getString(R.string.deal_ori_price), productDetailDTO.getOriginalPrice()));
            } else {
                // priceText keeps whatever visibility it had before, and here it shows the
                // discount text instead of a number.
                discountText.setVisibility(View.INVISIBLE);
                oriPriceText.setVisibility(View.INVISIBLE);
                priceText.setText(productDetailDTO.getDiscount());
            }
            
            // 設定 DealTag
            ArrayList<Integer> dealTags = productDetailDTO.getDealTag();
            // A single params object gives every badge and tag the same right margin of space5.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            params.setMargins(0, 0, getResources().getDimensionPixelSize(R.dimen.space5), 0);
            
            // Both boxes are cleared first, so calling setProductDetail again does not add to the
            // tags from an earlier call.
            dealTagBox.removeAllViews();
            subTagBox.removeAllViews();
            for (Integer dealTag : dealTags) {
                // createDealTagIcon returns null for a code that has no enum value or no badge,
                // and such a code is skipped.
                ImageView dealTagIcon = createDealTagIcon(DealTagEnum.getDealTagEnum(dealTag));
                
                if (dealTagIcon != null) {
                    dealTagBox.addView(dealTagIcon, params);
                }
            }
            
            // Tag
            ArrayList<String> introductionTags = productDetailDTO.getIntroductionTags();
            
            // Blank tags are skipped, and a fixed notice tag is added at the end when discount
            // codes cannot be used. If any exception occurs, the remaining tags are left out
            // without notice.
            try {
                for (int i = 0; i < introductionTags.size(); i++) {
                    if (!StringUtils.isNullOrEmpty(introductionTags.get(i))) {
                        
                        subTagBox.addView(createTagView(introductionTags.get(i)), params);
                    }
                }
                
                if (!productDetailDTO.canUseDiscountCode()) {
                    subTagBox.addView(createTagView("優惠商品不適用現金券"), params);
                }
            } catch (Exception ex) {}
            
            // 產生細項(地點猜謎和)
            subScriptionText.setText(productDetailDTO.getSubScript());
        }
    }
    
    private TextView createTagView(String text) {
        // The root of product_tag_item must itself be a TextView for this cast to hold.
        View view = View.inflate(getContext(), R.layout.product_tag_item, null);
        TextView textView = (TextView) view;
        textView.setText(text);
        
        return textView;
    }
    
    private ImageView createDealTagIcon(DealTagEnum dealTag) {
        ImageView imageView = null;
        
        if (dealTag != null) {
            int resId = 0;
            
            // Five enum cases map to four badges, since TwentFourHr and TwentFourHrSend share one.
            // Any other value returns null, and no icon is added.
            switch (dealTag) {
            case TwentFourHr:
            case TwentFourHrSend:
                resId = R.drawable.badge_24h_send_pon;
                break;
            case UseAfterBuy:
                resId = R.drawable.badge_buyuse_pon;
                break;
            case OverTenThousand:
                resId = R.drawable.badge_over10k_pon;
                break;
            case OverThousand:
                resId = R.drawable.badge_over1k_pon;
                break;
            default:
                return imageView;
            }
           
            imageView = new ImageView(getContext());
            imageView.setImageResource(resId);
        }
        
        return imageView;
    }
}
