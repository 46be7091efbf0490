/*
 * Shows a deal's name, price block, end time and rating. Nothing is inflated at construction; each
 * setProductDetail call re-inflates the layout with a theme picked from the deal's behavior type
 * and re-binds the view fields. It then fills the end-time text, which is either a fixed date or a
 * live countdown, followed by the price block, tags and evaluation. The countdown timer is the
 * only state kept between calls, and detaching from the window cancels it.
 */
package com.cysario.fly.deal.product.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cysario.fly.app.utility.CountDownTextTimer;
import com.cysario.fly.app.utility.FlyTextUtils;
import com.cysario.fly.deal.BehaviorTypeEnum;
import com.cysario.fly.deal.DiscountDisplayTypeEnum;
import com.cysario.fly.deal.product.productcontent.model.ProductDetailDTO;
import com.cysario.fly.evaluation.model.EvaluationDTO;
import com.teldebex.e7plife.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class ProductPriceInfoView extends RelativeLayout {
    /**
     * Kept from construction so that initViews can build its themed inflater later. Every view
     * field below stays null until setProductDetail has run.
     */
    private Context context;
    private TextView nameText;
    private TextView productDesc;
    private TextView priceAbove;
    private TextView discount;
    private View dividerLine;
    private TextView price;
    private TextView originalPrice;
    private TextView endTime;
    private TextView evaluationScore;
    private ImageView evaluationIcon;
    private TextView evaluationPeopleNum;
    /**
     * At most one timer is live at a time, since startCountDown cancels the old one before it
     * makes a new one.
     */
    private CountDownTextTimer countDownTimer;
    private ProductTagView productTags;
    View discountMsgLayout;
    TextView discountPrice;

    public ProductPriceInfoView(Context context) {
        this(context, null);
    }

    public ProductPriceInfoView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ProductPriceInfoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
    }

    /**
     * cloneInContext keeps the base inflater's setup but swaps in the themed context, so theme
     * attributes in the layout resolve against themeResId.
     */
    private LayoutInflater createThemedInflater(Context context, int themeResId) {
        ContextThemeWrapper contextThemeWrapper = new ContextThemeWrapper(context, themeResId);
        return LayoutInflater.from(context).cloneInContext(contextThemeWrapper);
    }

    /**
     * Piin deals inflate with AppPiinTheme and all others with AppBaseTheme. Each call replaces
     * the previous copy of the layout with a new one and re-binds every field.
     */
    private void initViews(Context context, int behaviorType) {
        int themeId = R.style.AppBaseTheme;
        if (behaviorType == BehaviorTypeEnum.Piin.getTypeId()) {
            themeId = R.style.AppPiinTheme;
        }
        LayoutInflater inflater = createThemedInflater(context, themeId);
        removeAllViews();
        inflater.inflate(R.layout.product_price_info_view, this);
        nameText = findViewById(R.id.tvName);
        productDesc = findViewById(R.id.tvProductDesc);
        discount = findViewById(R.id.tvDiscount);
        dividerLine = findViewById(R.id.viewLine);
        price = findViewById(R.id.tvPrice);
        priceAbove = findViewById(R.id.tvPriceAbove);
        originalPrice = findViewById(R.id.tvOriPrice);
        endTime = findViewById(R.id.tv_endtime);
        evaluationScore = findViewById(R.id.tv_evaluation_score);
        evaluationIcon = findViewById(R.id.iv_evaluation_icon);
        evaluationPeopleNum = findViewById(R.id.tv_evaluation_people_num);
        discountMsgLayout = findViewById(R.id.constraintLayoutDiscountMsg);
        discountPrice = findViewById(R.id.tvDisountPrice);
        productTags = findViewById(R.id.tagView);

        // setFlags replaces the whole flag set with strike-through alone, so anti-aliasing has to
        // be switched back on by the next call.
        Paint originalPricePaint = originalPrice.getPaint();
        originalPricePaint.setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
        originalPricePaint.setAntiAlias(true);
    }

    /**
     * Each flag maps to VISIBLE or GONE, and GONE frees the view's space in the layout.
     */
    private void setViewiableByBehaviorType(boolean isDiscountViewVisible, boolean isDividerLineVisible, boolean isPriceVisible, boolean isOriginalPriceVisible) {
        discount.setVisibility(isDiscountViewVisible ? View.VISIBLE : View.GONE);
        dividerLine.setVisibility(isDividerLineVisible ? View.VISIBLE : View.GONE);
        price.setVisibility(isPriceVisible ? View.VISIBLE : View.GONE);
        originalPrice.setVisibility(isOriginalPriceVisible ? View.VISIBLE : View.GONE);
    }

    /**
     * Requires getDealListInfo() to be non-null. The display type decides which of the discount
     * badge, divider, price and original price appear. For example, Type2 shows the badge, divider
     * and price and hides the original price, while Type3 shows only the badge.
     */
    private void updatePriceInfo(ProductDetailDTO product) {
        DiscountDisplayTypeEnum discountDisplaytype = DiscountDisplayTypeEnum.getDiscountDisplayTypeById(product.getDealListInfo().getDiscountDisplayType());
        // Shows the extra label above the price only for multi-deals.
        if (product.getDealListInfo().getIsMultiDeal()) {
            priceAbove.setVisibility(View.VISIBLE);
        } else {
            priceAbove.setVisibility(View.GONE);
        }
        switch (discountDisplaytype) {
            case Type0:
                setViewiableByBehaviorType(false, false, true, true);
                price.setText(String.format(getResources().getString(R.string.deal_price), product.getDealListInfo().getDisplayPrice()));
                originalPrice.setText(Integer.toString(product.getOriginalPrice()));
                break;
            case Type1:
                setViewiableByBehaviorType(true, true, true, true);
                discount.setText(product.getDiscount());
                price.setText(String.format(getResources().getString(R.string.deal_price), product.getDealListInfo().getDisplayPrice()));
                originalPrice.setText(Integer.toString(product.getOriginalPrice()));
                break;
            case Type2:
                setViewiableByBehaviorType(true, true, true, false);
                discount.setText(product.getDiscount());
                price.setText(String.format(getResources().getString(R.string.deal_price), product.getDealListInfo().getDisplayPrice()));
                break;
            case Type3:
                setViewiableByBehaviorType(true, false, false, false);
                discount.setText(product.getDiscount());
                break;                
            // Same visibility as Type1, but the price is formatted with the deal_price_fami string
            // instead of deal_price.
            case Type4:
                setViewiableByBehaviorType(true, true, true, true);
                discount.setText(product.getDiscount());
                price.setText(String.format(getResources().getString(R.string.deal_price_fami), product.getDealListInfo().getDisplayPrice()));
                originalPrice.setText(Integer.toString(product.getOriginalPrice()));
                break;
            // Any unmatched type hides all four price views.
            default:
                setViewiableByBehaviorType(false, false, false, false);
                break;
        }

        // A positive discount price shows the discount message and sets the main price in
        // black333. Zero or a negative value hides the message, and the price is colored by
        // behavior type. The color is set even when the switch above has hidden the price.
        if (product.getDealListInfo().getDiscountPrice() > 0) {
            discountMsgLayout.setVisibility(View.VISIBLE);
            discountPrice.setText(Integer.toString(product.getDealListInfo().getDiscountPrice()));
            price.setTextColor(getResources().getColor(R.color.black333));
        } else {
            discountMsgLayout.setVisibility(View.GONE);
            if(product.getDealListInfo().getBehaviorType() == BehaviorTypeEnum.Piin.getTypeId()) {
                price.setTextColor(getResources().getColor(R.color.piin_main_color));
            } else {
                price.setTextColor(getResources().getColor(R.color.red_c7));
            }
        }
    }

    /**
     * The parameter shadows the endTime TextView field, so the timer's target is reached through
     * this.endTime.
     */
    private void startCountDown(Date endTime) {
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
        // Duration is end minus now in milliseconds with a one-second tick. An end 90,000 ms ahead
        // gives a 90,000 ms timer. Callers check first that the end has not passed, so the
        // duration is not negative.
        countDownTimer = new CountDownTextTimer(endTime.getTime() - System.currentTimeMillis(), 1000, this.endTime);
        countDownTimer.start();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // The view leaves its window only when its screen is destroyed, so the countdown ends here.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
    }

    /**
     * INVISIBLE rather than GONE keeps the rating row's space, so the layout does not shift
     * between rated and unrated deals.
     */
    private void setEvaluationInfo(EvaluationDTO evaluationDTO) {
        if (evaluationDTO == null) {
            evaluationScore.setVisibility(View.INVISIBLE);
            evaluationIcon.setVisibility(View.INVISIBLE);
            evaluationPeopleNum.setVisibility(View.INVISIBLE);
            return;
        }

        float star = evaluationDTO.getEvaluateStar();
        int num = evaluationDTO.getEvaluateNumber();
        // Both values must be positive. A 4.5 star score with 0 reviews falls into the else branch
        // and stays hidden.
        if (star > 0 && num > 0) {
            evaluationScore.setText(evaluationDTO.getEvaluateStarShowText());
            evaluationPeopleNum.setText(String.format(getResources().getString(R.string.deal_evaluation_num), num));

            evaluationScore.setVisibility(View.VISIBLE);
            evaluationIcon.setVisibility(View.VISIBLE);
            evaluationPeopleNum.setVisibility(View.VISIBLE);
        } else {
            evaluationPeopleNum.setText(getResources().getString(R.string.deal_no_evaluation));

            evaluationScore.setVisibility(View.INVISIBLE);
            evaluationIcon.setVisibility(View.INVISIBLE);
            evaluationPeopleNum.setVisibility(View.INVISIBLE);
        }
    }


    @SuppressLint("SimpleDateFormat")
    public void setProductDetail(ProductDetailDTO model) {
        initViews(context, model.getDealListInfo().getBehaviorType());
        // A deal with at least one menu tab counts as an event deal. A null or empty tab list does
        // not.
        boolean isEventDeal = model.getPiinlifeMenuTabs() != null && model.getPiinlifeMenuTabs().size() > 0;
        if (isEventDeal) {
            Date now = Calendar.getInstance().getTime();
            // after() is strict, so an end time equal to now still counts as not expired.
            if (now.after(model.getEndTime())) {
                endTime.setText(FlyTextUtils.getExpiredText());
            } else {
                // Event deals show a fixed end date and start no countdown.
                endTime.setText(new SimpleDateFormat("yyyy/MM/dd HH:mm").format(model.getEndTime()));
            }
        } else {
            if (Calendar.getInstance().getTime().after(model.getEndTime())) {
                endTime.setText(FlyTextUtils.getExpiredText());
            } else {
                // The initial duration text is written straight away, so the field is filled
                // before the timer's first tick.
                endTime.setText(FlyTextUtils.formatDuration(model.getEndTime().getTime()));
                startCountDown(model.getEndTime());
            }
        }
        nameText.setText(model.getName());
        //deal event name
        if (!FlyTextUtils.isNullOrEmpty(model.getCouponEventName())) {
            productDesc.setVisibility(VISIBLE);
            productDesc.setText(model.getCouponEventName());
        } else {
            productDesc.setVisibility(GONE);
        }
        // Comes after initViews because it writes to fields bound there.
        updatePriceInfo(model);
        productTags.setTags(model.getDealListInfo().getDealTag());
        setEvaluationInfo(model.getDealListInfo().getEvaluationDTO());
    }
}
