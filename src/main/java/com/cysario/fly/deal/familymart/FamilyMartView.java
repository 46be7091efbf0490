/*
 * Binds one product record into a deal-list row: name, sold status, price block, sold-out mask,
 * tag badges, a live countdown and a category-driven decoration. Subclasses supply the layout
 * through onInit and handle image loading. initViews caches the child views once, and setFamilyDTO
 * resets the price, mask, tag and decoration views on every call so a reused row keeps nothing
 * from the previous product. The countdown follows window attachment: detaching cancels it, and
 * re-attaching rebuilds it from the stored end time. Rows in the luck category start a chain of
 * fade, delayed fade and flip, and the two swing listeners keep handing off to each other.
 */
package com.cysario.fly.deal.familymart;

import android.app.Activity;
import android.content.Context;
import android.graphics.Paint;
import android.os.CountDownTimer;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cysario.fly.app.utility.CountDownTextTimer;
import com.cysario.fly.deal.familymart.model.FamilyMartProductDTO;
import com.cysario.fly.deal.product.FlipAnimation;
import com.cysario.fly.deal.product.DealTagEnum;
import com.teldebex.e7plife.R;

import java.util.ArrayList;
import java.util.Date;
import java.util.concurrent.TimeUnit;

public abstract class FamilyMartView extends RelativeLayout {
    ImageView image;
    TextView dealName;
    TextView discount;
    TextView price;
    LinearLayout originalPriceLayout;
    TextView originalPrice;
    TextView buyCounter;
    TextView countdown;
    CountDownTimer countDownTimer;
    /**
     * Kept so onAttachedToWindow can rebuild the timer after a detach; it stays null when the
     * product has no end time.
     */
    private Date countDownEndTime;
    RelativeLayout soldOutMask;

    LinearLayout twentyFourHrSendLayout;
    LinearLayout useAfterBuyLayout;
    LinearLayout over10kLayout;
    LinearLayout over1kLayout;

    RelativeLayout animationLayout;
    LinearLayout luckLayout;
    ImageView backImage;
    RelativeLayout whatLayout;
    ImageView luckImage1;
    ImageView luckImage2;

    Animation swingForwardAnimation;
    Animation swingBackwardAnimation;

    RelativeLayout onlyLayout;
    ImageView onlyImage;
    /**
     * Display modes chosen by setFamilyDTO from the product's categories; state holds the result
     * of the last bind.
     */
    final int stateDefault = 0;
    final int stateOnly = 1;
    final int stateLuck = 2;
    int state = stateDefault;

    public FamilyMartView(Context context) {
        super(context);
        initViews(context);
    }
    public FamilyMartView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }
    public FamilyMartView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews(context);
    }

    /**
     * Must run on a thread with a Looper, normally the UI thread, because the luck branch creates
     * a Handler bound to the calling thread.
     */
    public void setFamilyDTO(Activity activity, FamilyMartProductDTO dto) {
        // 預設圖片
        setDefaultImage(activity);
        // 商品名
        dealName.setText(dto.getName());
        // 已搶幾份
        buyCounter.setText(dto.getSoldStatus());
        // 有售價 → 放折扣、售價、原價
        if ( dto.getPrice() > 0 ) {
            discount.setVisibility(View.VISIBLE);
            // 折扣
            discount.setText(dto.getDiscount());
            // 售價
            price.setText(String.format(activity.getResources().getString(R.string.deal_price), dto.getPrice()));

            originalPriceLayout.setVisibility(View.VISIBLE);
            // 原價
            originalPrice.setText(String.format(activity.getResources().getString(R.string.deal_ori_price), dto.getOriginalPrice()));
        }
        else if (dto.isFamilyMart() && dto.showExchangePrice()) {        // 超商 && 顯示超商兌換價 → 放折扣、超商兌換價、原價
            discount.setVisibility(View.VISIBLE);
            // 折扣
            discount.setText(dto.getDiscount());
            // 超商兌換價
            price.setText(String.format(activity.getResources().getString(R.string.deal_price_fami),dto.getFamilyMartPrice()));

            originalPriceLayout.setVisibility(View.VISIBLE);
            // 原價
            originalPrice.setText(String.format(activity.getResources().getString(R.string.deal_ori_price),dto.getOriginalPrice()));

        } else {
            discount.setVisibility(View.GONE);
            originalPriceLayout.setVisibility(View.GONE);
            // 折扣文字放在價格欄
            price.setText(dto.getDiscount());
        }

        // 賣光遮罩
        if ( dto.isSoldOut()) {
            soldOutMask.setVisibility(View.VISIBLE);
        } else {
            soldOutMask.setVisibility(View.GONE);
        }
        // 類 tag
        ArrayList<Integer> dealTag = dto.getDealTag();
        // 24 小時出貨
        twentyFourHrSendLayout.setVisibility(View.GONE);
        // 買了就能用
        useAfterBuyLayout.setVisibility(View.GONE);
        // 超過一萬
        over10kLayout.setVisibility(View.GONE);
        // 超過一千
        over1kLayout.setVisibility(View.GONE);
        for (int i=0;i < dealTag.size(); i++) {
            showDealTag(DealTagEnum.getDealTagEnum(dealTag.get(i)));
        }

        // 停止先前的 timer
        if (countDownTimer!=null) {
            countDownTimer.cancel();
        }
        // 預設 count down
        countdown.setText("");
        Date endTime = dto.getEndTime();
        countDownEndTime = endTime;
        if (endTime != null) {
            // Remaining time is end time minus now, in milliseconds; the toMillis call leaves the
            // value unchanged. An end time 90 seconds away gives 90000 ms, ticking every 1000 ms
            // into the countdown view.
            countDownTimer = new CountDownTextTimer(TimeUnit.MILLISECONDS.toMillis(endTime.getTime() - System.currentTimeMillis()), 1000, countdown);
            countDownTimer.start();
        }

        // 依分類決定顯示樣式 (320: 抽獎動畫, 321: 獨家標籤)
        state = stateDefault;
        // The first category equal to 320 or 321 decides the state and stops the loop. For
        // categories [5, 321, 320] the result is stateOnly, and an empty list leaves stateDefault.
        for(int i=0; i<dto.getCategories().size(); i++) {
            if (dto.getCategories().get(i) == 320) {
                state = stateLuck;
                break;
            }
            else if (dto.getCategories().get(i) == 321) {
                state = stateOnly;
                break;
            }
            else {
                state = stateDefault;
            }
        }

        // Luck timeline: backImage fades in over 1300 ms; at 800 ms luckLayout fades in over 700
        // ms, ending near 1500 ms; then whatLayout flips for 500 ms.
        if(state == stateLuck) {
            onlyImage.setVisibility(View.GONE);
            animationLayout.setVisibility(View.VISIBLE);
            luckLayout.setVisibility(View.GONE);
            luckImage1.setVisibility(View.VISIBLE);
            luckImage2.setVisibility(View.GONE);
            // Stops any flip or swing left on whatLayout from an earlier bind before the new
            // sequence starts.
            whatLayout.clearAnimation();

            AlphaAnimation appearOneTimeAnimation = new AlphaAnimation(0.0f, 1.0f);
            appearOneTimeAnimation.setDuration(1300);
            backImage.setAnimation(appearOneTimeAnimation);
            appearOneTimeAnimation.startNow();

            // The delayed runnable is not cancelled if the row is rebound within 800 ms, so it can
            // still fire on the new content.
            Handler backImageDelaySwingHandler = new Handler();
            backImageDelaySwingHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    final Animation flipIn = new AlphaAnimation(0.0f, 1.0f);
                    flipIn.setDuration(700);
                    luckLayout.setAnimation(flipIn);
                    flipIn.startNow();
                    // luckLayout was set GONE above, so it stays hidden until this fade begins.
                    luckLayout.setVisibility(View.VISIBLE);
                    flipIn.setAnimationListener(new Animation.AnimationListener() {

                        @Override
                        public void onAnimationStart(Animation animation) {
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {
                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {

                            // The pivot is read when the fade ends, after layout has measured
                            // whatLayout; a width of 200 puts centerX at 100.
                            final float centerX = whatLayout.getWidth() / 2.0f;
                            final float centerY = whatLayout.getHeight() / 2.0f;
                            float depthZ = 310f;
                            final FlipAnimation rotation =
                                    new FlipAnimation(0, 90, centerX, centerY, depthZ,true);

                            rotation.setDuration(500);

                            // Fill-after holds whatLayout at the 90-degree end pose instead of
                            // snapping back. The listener receives this view so it can continue
                            // the sequence.
                            rotation.setFillAfter(true);
                            rotation.setInterpolator(new AccelerateInterpolator());
                            rotation.setAnimationListener(new FlipAnimationListener(FamilyMartView.this));
                            whatLayout.startAnimation(rotation);
                        }
                    });
                }
            }, 800);
        }
        else if(state == stateOnly) {
            // Unlike the default branch, this branch also clears both animations, so a row that
            // was last bound in the luck state stops animating.
            onlyImage.setVisibility(View.VISIBLE);
            animationLayout.setVisibility(View.GONE);
            whatLayout.clearAnimation();
            backImage.clearAnimation();
        }
        else {
            onlyImage.setVisibility(View.GONE);
            animationLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Called at the start of every bind, before any text is set.
     */
    public abstract void setDefaultImage(Context inflaterContext);

    public abstract void setImage(Context context, String dealUrl);

    /**
     * Hook that receives the image view right after it is looked up; the default does nothing.
     */
    protected void onImageViewReady(ImageView imageView, Context context) {

    }

    protected void initViews(Context context) {
        // Runs first because the findViewById calls below find children only after onInit has
        // added them. It runs from this class's constructor, before any subclass field
        // initializers, so onInit cannot rely on those fields.
        onInit(context);
        image = (ImageView) findViewById(R.id.img_deal_list_image);
        onImageViewReady(image, context);

        dealName = (TextView) findViewById(R.id.txt_deal_list_deal_name);
        discount = (TextView) findViewById(R.id.txt_deal_list_discount);
        price = (TextView) findViewById(R.id.txt_deal_list_price);
        originalPriceLayout = (LinearLayout) findViewById(R.id.llv_deal_list_ori_price);
        originalPrice = (TextView) findViewById(R.id.txt_deal_list_ori_price);
        Paint paint = originalPrice.getPaint();
        // setFlags replaces every paint flag with strike-through alone, so anti-aliasing has to be
        // turned back on afterwards.
        paint.setFlags(Paint.STRIKE_THRU_TEXT_FLAG); // 添加刪除线
        paint.setAntiAlias(true); // 去锯齿
        buyCounter = (TextView) findViewById(R.id.txt_deal_list_buycounter);
        countdown = (TextView) findViewById(R.id.txt_deal_list_countdown);
        soldOutMask = (RelativeLayout) findViewById(R.id.rlv_deal_list_deal_sold_out_mask);

        twentyFourHrSendLayout = (LinearLayout) findViewById(R.id.llv_24h_send);
        useAfterBuyLayout = (LinearLayout) findViewById(R.id.llv_use_after_buy);
        over10kLayout = (LinearLayout) findViewById(R.id.llv_over_10k);
        over1kLayout = (LinearLayout) findViewById(R.id.llv_over_1k);

        animationLayout = (RelativeLayout) findViewById(R.id.ani);
        luckLayout = (LinearLayout) findViewById(R.id.luck_layout);
        backImage = (ImageView) findViewById(R.id.back);
        whatLayout = (RelativeLayout) findViewById(R.id.what);
        luckImage1 = (ImageView) findViewById(R.id.luck1);
        luckImage2 = (ImageView) findViewById(R.id.luck2);

        onlyLayout = (RelativeLayout) findViewById(R.id.only_layout);
        onlyImage = (ImageView) findViewById(R.id.only);
    }

    private void showDealTag(DealTagEnum dte) {
        // Null input is ignored. Enum values without a case change nothing, and both 24-hour
        // variants share one badge.
        if(dte == null) return;
        switch (dte) {
            case TwentFourHr:
            case TwentFourHrSend:
                twentyFourHrSendLayout.setVisibility(View.VISIBLE);
                break;
            case UseAfterBuy:
                useAfterBuyLayout.setVisibility(View.VISIBLE);
                break;
            case OverTenThousand:
                over10kLayout.setVisibility(View.VISIBLE);
                break;
            case OverThousand:
                over1kLayout.setVisibility(View.VISIBLE);
                break;
        }
    }

    protected abstract void onInit(Context context);

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Rebuilds the timer only after onDetachedFromWindow has nulled it. It recomputes the
        // remaining time from the stored end time, so the time spent detached is not counted down
        // again.
        if (countDownTimer == null && countDownEndTime != null) {
            countDownTimer = new CountDownTextTimer(countDownEndTime.getTime() - System.currentTimeMillis(), 1000, countdown);
            countDownTimer.start();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Cancelling and nulling here stops ticks into a view that is off screen, and lets the
        // next attach start a fresh timer.
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
        super.onDetachedFromWindow();
    }

    /**
     * Whatever animation ends with this listener attached starts the swing loop. This listener
     * moves whatLayout from y -10 to +10 px over 1000 ms and hands the next turn to
     * swingBackwardListener.
     */
    public Animation.AnimationListener swingForwardListener = new Animation.AnimationListener() {
        @Override
        public void onAnimationStart(Animation animation) {

        }

        @Override
        public void onAnimationEnd(Animation animation) {
            swingForwardAnimation = new TranslateAnimation(0, 0, -10, 10);
            swingForwardAnimation.setDuration(1000);

            whatLayout.setAnimation(swingForwardAnimation);
            swingForwardAnimation.startNow();
            // The listener is attached after startNow; that is soon enough because the end
            // callback comes later.
            swingForwardAnimation.setAnimationListener(swingBackwardListener);
        }

        @Override
        public void onAnimationRepeat(Animation animation) {

        }
    };

    public Animation.AnimationListener swingBackwardListener = new Animation.AnimationListener() {
        @Override
        public void onAnimationStart(Animation animation) {

        }

        @Override
        public void onAnimationEnd(Animation animation) {
            // Mirror of the forward step, from +10 back to -10 px over 1000 ms. Reattaching
            // swingForwardListener keeps the two listeners alternating until something clears
            // whatLayout's animation.
            swingBackwardAnimation = new TranslateAnimation(0, 0, 10, -10);
            swingBackwardAnimation.setDuration(1000);

            whatLayout.setAnimation(swingBackwardAnimation);
            swingBackwardAnimation.startNow();
            swingBackwardAnimation.setAnimationListener(swingForwardListener);
        }

        @Override
        public void onAnimationRepeat(Animation animation) {

        }
    };
}
