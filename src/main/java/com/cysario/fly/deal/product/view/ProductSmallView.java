/*
 * Binds one product to a compact deal card and drives an animated lock badge on it. setProduct is
 * the entry point: it chooses the image, flags, sold-out overlay, tags and price fields, then uses
 * the product's categories to show a static badge, the lock animation, or neither. The lock
 * animation is a chain of callbacks. It fades in the back image, then the lock layout, flips
 * whatLayout edge-on, swaps the logo for the lock and flips it back. After that, swingUpListener
 * and swingDownListener hand whatLayout back and forth so it bobs until something calls
 * clearAnimation on it. Exceptions during inflation or binding are logged rather than thrown, so a
 * bad product leaves the card partly bound.
 */
package com.cysario.fly.deal.product.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cysario.fly.app.image.ImageLoader;
import com.cysario.fly.app.image.SquareImageView;
import com.cysario.fly.app.utility.FlyTextUtils;
import com.cysario.fly.app.utility.LogUtils;
import com.cysario.fly.deal.DiscountDisplayTypeEnum;
import com.cysario.fly.deal.product.model.ProductDTO;
import com.teldebex.e7plife.R;

import java.util.ArrayList;

public class ProductSmallView extends RelativeLayout implements ProductView<ProductDTO> {

    private ImageView flag24hImage;
    private TextView nameView;
    private TextView discountView;
    private TextView priceView;
    private TextView priceAboveView;
    private TextView originalPriceView;
    private TextView soldCountView;
    private ProductTagView tagView;
    private RelativeLayout soldOutLayout;

    ImageView onlyImage;
    ImageView everydayImage;
    TextView locationView;
    RatingBar ratingBar;
    TextView ratePersonView;
    RelativeLayout aniLayout;
    LinearLayout lockLayout;
    ImageView backImage;
    RelativeLayout whatLayout;
    ImageView lockFamiLogo;
    ImageView lockFamiLock;

    Animation swingUpAnimation;
    Animation swingDownAnimation;
    View discountMsgLayout;
    TextView discountPriceView;

    /**
     * On end, moves whatLayout from 10 px below its place to 10 px above over one second, then
     * hands the next end to swingDownListener. Because each leg starts where the last ended, the
     * two listeners form an endless bob with no jump.
     */
    public Animation.AnimationListener swingUpListener = new Animation.AnimationListener() {

        @Override
        public void onAnimationEnd(Animation animation) {

            // The newest instance replaces the field, so the field only ever holds the leg now
            // running.
            swingUpAnimation = new TranslateAnimation(0, 0, 10, -10);
            swingUpAnimation.setDuration(1000);
            whatLayout.setAnimation(swingUpAnimation);
            swingUpAnimation.startNow();
            swingUpAnimation.setAnimationListener(swingDownListener);
        }

        @Override
        public void onAnimationRepeat(Animation animation) {

        }

        @Override
        public void onAnimationStart(Animation animation) {

        }

    };

    /**
     * Mirror of swingUpListener: each leg moves from 10 px above to 10 px below and then passes
     * control back to swingUpListener.
     */
    public Animation.AnimationListener swingDownListener = new Animation.AnimationListener() {

        @Override
        public void onAnimationEnd(Animation animation) {

            swingDownAnimation = new TranslateAnimation(0, 0, -10, 10);
            swingDownAnimation.setDuration(1000);
            whatLayout.setAnimation(swingDownAnimation);
            swingDownAnimation.startNow();
            swingDownAnimation.setAnimationListener(swingUpListener);
        }

        @Override
        public void onAnimationRepeat(Animation animation) {

        }

        @Override
        public void onAnimationStart(Animation animation) {

        }

    };

    /**
     * Kept so getTheme can report the style this card was built with.
     */
    private int themeResId;

    /**
     * Nothing shown here sets this to false, so the display price, not the plain price, is what
     * gets formatted.
     */
    private boolean showDisplayPrice = true;

    public ProductSmallView(Context context, int theme) {
        this(context, null, theme);
    }

    public ProductSmallView(Context context, AttributeSet attrs) {
        this(context, attrs, R.style.AppTheme);
    }

    public ProductSmallView(Context context, AttributeSet attrs, int theme) {
        // Wrapping the context applies the given theme to the card, and initViews inflates with
        // getContext(), so the layout resolves attributes from that theme.
        super(new ContextThemeWrapper(context, theme), attrs, theme);
        themeResId = theme;
        initViews(context);
    }

    private void initViews(Context context) {
        try {

            // The layout is attached to this view, so every findViewById below searches it. A
            // missing id leaves the field null and fails later at first use.
            inflate(getContext(), R.layout.products_small_item, this);

            dealImage = (SquareImageView) findViewById(R.id.ivDealImg);

            flag24hImage = (ImageView) findViewById(R.id.ivFlag24h);

            nameView = (TextView) findViewById(R.id.tvName);

            discountView = (TextView) findViewById(R.id.tvDiscount);
            priceView = (TextView) findViewById(R.id.tvPrice);
            priceAboveView = (TextView) findViewById(R.id.tvPriceAbove);
            originalPriceView = (TextView) findViewById(R.id.tvPriceOri);

            soldCountView = (TextView) findViewById(R.id.tvSoldCount);

            tagView = (ProductTagView) findViewById(R.id.tagView);

            soldOutLayout = (RelativeLayout) findViewById(R.id.rlvSoldout);

            aniLayout = (RelativeLayout) findViewById(R.id.ani);
            lockLayout = (LinearLayout) findViewById(R.id.lock_layout);
            backImage = (ImageView) findViewById(R.id.back);
            whatLayout = (RelativeLayout) findViewById(R.id.what);
            lockFamiLogo = (ImageView) findViewById(R.id.ivLockFamiLogo);
            lockFamiLock = (ImageView) findViewById(R.id.ivLockFamiLock);

            onlyImage = (ImageView) findViewById(R.id.only);
            everydayImage = (ImageView) findViewById(R.id.everyday);
            locationView = (TextView) findViewById(R.id.tvLoc);

            discountMsgLayout = findViewById(R.id.constraintLayoutDiscountMsg);
            discountPriceView = (TextView) findViewById(R.id.tvDisountPrice);
            ratingBar = (RatingBar) findViewById(R.id.star_rate);
            ratePersonView = (TextView) findViewById(R.id.star_rate_person);

        } catch (Exception e) {
            LogUtils.logException(e);
        }
    }

    private boolean isNonEmpty(String text) {
        return text != null && !text.isEmpty();
    }

    /**
     * Each flag maps to VISIBLE when true or GONE when false, applied to the discount, price and
     * original-price views. priceAboveView is left alone and is handled by updatePriceDisplay
     * itself.
     */
    private void setPriceVisibility(boolean discount, boolean discountPrice,
                                    boolean price, boolean originalPrice) {
        discountView.setVisibility(discount ? View.VISIBLE : View.GONE);
        priceView.setVisibility(price ? View.VISIBLE : View.GONE);
        originalPriceView.setVisibility(originalPrice ? View.VISIBLE : View.GONE);
    }

    /**
     * Chooses the fields and formats from the product's discount display type. Type0 shows price
     * and struck original, Type1 adds the discount text, Type2 drops the original price, Type3
     * shows only the discount, and Type4 is like Type1 but uses the deal_price_fami format. Any
     * other type hides all three fields.
     */
    private void updatePriceDisplay(ProductDTO product) {
        DiscountDisplayTypeEnum discountDisplayTypeEnum = DiscountDisplayTypeEnum.getDiscountDisplayTypeById(product.getDiscountDisplayType());

        // The "above" price label depends only on the multi-deal flag, not on the display type.
        if (product.getIsMultiDeal()) {
            priceAboveView.setVisibility(VISIBLE);
        } else {
            priceAboveView.setVisibility(GONE);
        }

        switch (discountDisplayTypeEnum) {
            case Type0: {
                setPriceVisibility(false, false, true, true);
                if (showDisplayPrice) {
                    priceView.setText(String.format(getResources().getString(R.string.deal_price), product.getDisplayPrice()));
                    originalPriceView.setText(Integer.toString(product.getOriginalPrice()));
                } else {
                    priceView.setText(String.format(getResources().getString(R.string.deal_price), product.getPrice()));
                    originalPriceView.setText(Integer.toString(product.getOriginalPrice()));
                }
                break;
            }
            case Type1: {
                setPriceVisibility(true, true, true, true);
                discountView.setText(product.getDiscount());
                if (showDisplayPrice) {
                    priceView.setText(String.format(getResources().getString(R.string.deal_price), product.getDisplayPrice()));
                    originalPriceView.setText(Integer.toString(product.getOriginalPrice()));
                } else {
                    priceView.setText(String.format(getResources().getString(R.string.deal_price), product.getPrice()));
                    originalPriceView.setText(Integer.toString(product.getOriginalPrice()));
                }
                break;
            }
            case Type2: {
                setPriceVisibility(true, true, true, false);
                discountView.setText(product.getDiscount());
                if (showDisplayPrice) {
                    priceView.setText(String.format(getResources().getString(R.string.deal_price), product.getDisplayPrice()));
                } else {
                    priceView.setText(String.format(getResources().getString(R.string.deal_price), product.getPrice()));
                }
                break;
            }
            // Only the discount text is set here. priceView and originalPriceView keep whatever
            // text an earlier bind gave them, but they are hidden.
            case Type3: {
                setPriceVisibility(true, false, false, false);
                discountView.setText(product.getDiscount());
                break;
            }
            case Type4: {
                setPriceVisibility(true, true, true, true);
                discountView.setText(product.getDiscount());
                if (showDisplayPrice) {
                    priceView.setText(String.format(getResources().getString(R.string.deal_price_fami), product.getDisplayPrice()));
                    originalPriceView.setText(Integer.toString(product.getOriginalPrice()));
                } else {
                    priceView.setText(String.format(getResources().getString(R.string.deal_price_fami), product.getPrice()));
                    originalPriceView.setText(Integer.toString(product.getOriginalPrice()));
                }
                break;
            }
            default: {
                setPriceVisibility(false, false, false, false);
            }
        }
    }

    // The first category of 320 or 321 decides the type
    public int getCategoryType(ProductDTO product) {
        ArrayList<Integer> categories = product.getCategories();
        // Scans in list order and stops at the first hit. For categories [5, 321, 320] it returns
        // 1, for [320, 321] it returns 2, and for a list with neither id it returns 0.
        for (int i = 0; i < categories.size(); i++) {
            int category = categories.get(i);
            if (category == 320) {
                return 2;
            }

            if (category == 321) {
                return 1;
            }
        }

        return 0;
    }

    /**
     * When hidden, the price text is left as it was. It is only overwritten when the message is
     * shown again.
     */
    public void setDiscountMsg(boolean showDiscountMsg, int discountPrice) {
        if (showDiscountMsg) {
            discountMsgLayout.setVisibility(VISIBLE);
            discountPriceView.setText(Integer.toString(discountPrice));
        } else {
            discountMsgLayout.setVisibility(GONE);
        }
    }

    public void playLockAnimation() {
        // Stops any swing still running on whatLayout, so the chain restarts from a still view.
        whatLayout.clearAnimation();
        final AlphaAnimation animationBack = new AlphaAnimation(0, 1);
        animationBack.setDuration(1300);
        backImage.setAnimation(animationBack);
        animationBack.startNow();

        // A new Handler binds to the calling thread's looper, so this must run on a thread that
        // has one. The lock fade starts 800 ms into the 1300 ms back fade, so the two overlap.
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {

                final AlphaAnimation animationLock = new AlphaAnimation(0, 1);
                animationLock.setDuration(700);
                lockLayout.setAnimation(animationLock);
                animationLock.startNow();
                lockLayout.setVisibility(View.VISIBLE);
                animationLock.setAnimationListener(new Animation.AnimationListener() {

                    @Override
                    public void onAnimationEnd(Animation animation) {

                        // The centre is read when the fade ends rather than earlier, so whatLayout
                        // has already been laid out and has a real size.
                        float centerX = whatLayout.getWidth() / 2.0f;
                        float centerY = whatLayout.getHeight() / 2.0f;

                        com.cysario.fly.deal.product.FlipAnimation flipAnimation =
                                new com.cysario.fly.deal.product.FlipAnimation(0, 90, centerX, centerY, 310f, true);

                        flipAnimation.setDuration(500);
                        // fillAfter holds the end pose of this first flip until LockFlipListener
                        // replaces it with the second flip.
                        flipAnimation.setFillAfter(true);
                        flipAnimation.setInterpolator(new AccelerateInterpolator());
                        flipAnimation.setAnimationListener(new LockFlipListener());
                        whatLayout.startAnimation(flipAnimation);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }

                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                });
            }
        }, 800);
    }

    /**
     * Runs between the two flips, while whatLayout is held at the end of the first one. It swaps
     * the logo for the lock, flips to the resting pose, lifts 10 px over 500 ms and then enters
     * the swingDownListener loop.
     */
    private class LockFlipListener implements Animation.AnimationListener {

        @Override
        public void onAnimationEnd(Animation animation) {

            float centerX = whatLayout.getWidth() / 2.0f;
            float centerY = whatLayout.getHeight() / 2.0f;
            // The swap happens here so the logo shows during the first flip and the lock during
            // the second.
            lockFamiLogo.setVisibility(View.GONE);
            lockFamiLock.setVisibility(View.VISIBLE);
            lockFamiLock.requestFocus();

            com.cysario.fly.deal.product.FlipAnimation flipAnimation =
                    new com.cysario.fly.deal.product.FlipAnimation(270, 360, centerX, centerY, 310f, false);

            flipAnimation.setDuration(500);
            flipAnimation.setFillAfter(true);
            flipAnimation.setInterpolator(new AccelerateInterpolator());
            whatLayout.startAnimation(flipAnimation);
            flipAnimation.setAnimationListener(new Animation.AnimationListener() {

                @Override
                public void onAnimationEnd(Animation animation) {

                    // Ends 10 px up, which is exactly where swingDownListener's first leg starts,
                    // so the bobbing begins without a jump.
                    final TranslateAnimation en = new TranslateAnimation(0, 0, 0, -10);
                    en.setDuration(500);
                    whatLayout.setAnimation(en);
                    en.startNow();
                    en.setAnimationListener(swingDownListener);

                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }

                @Override
                public void onAnimationStart(Animation animation) {

                }

            });
        }

        @Override
        public void onAnimationRepeat(Animation animation) {

        }

        @Override
        public void onAnimationStart(Animation animation) {

        }

    }

    @Override
    public int getTheme() {
        return themeResId;
    }

    @Override
    public View getView() {
        return this;
    }


    private SquareImageView dealImage;

    /**
     * Any failure while setting the bitmap is logged and the image is left unchanged.
     */
    public void setMainImage(Bitmap b) {
        try {
            dealImage.setImageBitmap(b);
        } catch (Exception ex) {
            LogUtils.logException(ex);
        }
    }

    /**
     * Builds a fresh ImageLoader per call and shows the full_img_loading drawable as the
     * placeholder for dealImage.
     */
    public void setMainImage(String url) {
        try {
            ImageLoader imageLoader = new ImageLoader();
            imageLoader.loadUrlSimple(getContext(), url, dealImage, R.drawable.full_img_loading, false);

        } catch (Exception ex) {
            LogUtils.logException(ex);
        }
    }

    @Override
    public void setProduct(ProductDTO product) {
        try {
            // The square image is preferred. The plain image path is used only when the square
            // path is null or empty.
            String dealImagePath = FlyTextUtils.isNullOrEmpty(product.getSquareImagePath()) ? product.getImagePath() : product.getSquareImagePath();
            setMainImage(dealImagePath);
            // The flag shows if the category list contains either 100401 or 3000.
            flag24hImage.setVisibility((product.getCategories().contains(100401) || product.getCategories().contains(3000)) ? View.VISIBLE : View.GONE);
            soldCountView.setText(product.getSoldStatus());
            updatePriceDisplay(product);

            // setFlags replaces every paint flag with strike-through alone, so anti-aliasing has
            // to be turned back on after it. Swapping these two lines would leave the text
            // aliased.
            originalPriceView.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
            originalPriceView.getPaint().setAntiAlias(true);

            soldOutLayout.setVisibility(product.isSoldOut() ? View.VISIBLE : View.GONE);
            tagView.setTags(product.getDealTag());

            int categoryType = getCategoryType(product);

            switch (categoryType) {
                // Clears both animations so that a swing or fade left from an earlier lock bind
                // stops on this card.
                case 1:
                    onlyImage.setVisibility(View.VISIBLE);
                    aniLayout.setVisibility(View.GONE);
                    whatLayout.clearAnimation();
                    backImage.clearAnimation();

                    break;
                // Resets the lock pieces to their starting state (lock hidden, logo shown) before
                // the chain runs. Otherwise a card bound a second time would begin with the lock
                // already visible.
                case 2:
                    onlyImage.setVisibility(View.GONE);
                    aniLayout.setVisibility(View.VISIBLE);
                    lockLayout.setVisibility(View.GONE);
                    lockFamiLogo.setVisibility(View.VISIBLE);
                    lockFamiLock.setVisibility(View.GONE);
                    playLockAnimation();
                    break;
                default:
                    onlyImage.setVisibility(View.GONE);
                    aniLayout.setVisibility(View.GONE);

            }

            int everyDayNewDeal = product.getEveryDayNewDeal();

            // Values 1 to 4 each pick their own flag drawable. Any other value hides the flag.
            switch (everyDayNewDeal) {
                case 1:
                    everydayImage.setImageResource(R.drawable.ic_everydaynewdeal_pchome_flag);
                    everydayImage.setVisibility(View.VISIBLE);
                    break;
                case 2:
                    everydayImage.setImageResource(R.drawable.ic_everydaynewdeal_costco_flag);
                    everydayImage.setVisibility(View.VISIBLE);
                    break;
                case 3:
                    everydayImage.setImageResource(R.drawable.ic_everydaynewdeal_checkcheck_flag);
                    everydayImage.setVisibility(View.VISIBLE);
                    break;
                case 4:
                    everydayImage.setImageResource(R.drawable.ic_everydaynewdeal_store);
                    everydayImage.setVisibility(View.VISIBLE);

                    break;
                default:
                    everydayImage.setVisibility(View.GONE);

            }

            // The rating only ever appears together with a location. When the rating is shown, the
            // discount message is hidden. When it is not, the message shows only for a positive
            // discount price.
            if (isNonEmpty(product.getLocation())) {
                locationView.setVisibility(View.VISIBLE);
                locationView.setText(product.getLocation());

                if (product.getEvaluationDTO() != null && product.getEvaluationDTO().getEvaluateNumber() > 0) {
                    ratePersonView.setText(String.format(getResources().getString(R.string.deal_evaluation_num), product.getEvaluationDTO().getEvaluateNumber()));
                    setDiscountMsg(false, 0);
                    ratingBar.setVisibility(VISIBLE);
                    ratePersonView.setVisibility(VISIBLE);
                    ratingBar.setRating(product.getEvaluationDTO().getEvaluateStar());
                } else {
                    ratingBar.setVisibility(GONE);
                    ratePersonView.setVisibility(GONE);
                    setDiscountMsg(product.getDiscountPrice() > 0, product.getDiscountPrice());
                }
            } else {
                locationView.setVisibility(View.GONE);
                setDiscountMsg(product.getDiscountPrice() > 0, product.getDiscountPrice());
                ratingBar.setVisibility(GONE);
                ratePersonView.setVisibility(GONE);
            }

            String shownString = "";
            if (locationView.getVisibility() == View.VISIBLE) {
                // Counts the location's encoded bytes, not its characters, so multi-byte
                // characters reserve more space than ASCII does.
                int localLength = product.getLocation().getBytes().length;

                if (product.getLocation().length() < 3) {
                    localLength = localLength + 2;
                }

                // Example with location "NY": 2 bytes, plus 2 because it is shorter than 3 chars,
                // gives 4, so shownLength is 7. The inclusive loop below then adds 8 spaces.
                int shownLength = localLength + 3;
                String temp = product.getName();
                // Strips a location prefix that is wrapped by one character on each side. With
                // location "NY", the name "[NY]Pizza" has length 9, which is over 4, and chars 1
                // to 2 equal "NY", so temp becomes "Pizza".
                if (product.getName().length() > product.getLocation().length() + 2 && product.getName().substring(1, product.getLocation().length() + 1).equals(product.getLocation())) {
                    temp = product.getName().substring(product.getLocation().length() + 2);
                }

                // Leading spaces leave room for the location label
                for (int i = 0; i <= shownLength; i++) {
                    shownString = shownString + " ";
                }

                shownString = shownString + temp;
            } else {
                shownString = product.getName();
            }

            // Without a location, the name is shown unpadded and unstripped.
            nameView.setText(shownString);
        } catch (Exception ex) {
            LogUtils.logException(ex);
        }
    }

}
