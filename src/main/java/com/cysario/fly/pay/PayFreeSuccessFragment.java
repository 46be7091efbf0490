/*
 * Shows the result page after a free deal is claimed. onAttach takes the activity as
 * PayFreeSuccessListener and reads the PayFreeDealReplyDTO stored by newInstance4, so both exist
 * before onCreateView binds the views and picks a layout. When the reply has no coupon to show,
 * the coupon box, hint and promo image are hidden. Otherwise the coupon type selects three codes,
 * one code, a PIN text or the promo image. Code images come from BarcodeGenerator, with the format
 * chosen by code length, and any code that cannot be drawn is passed to onCodeError. Button taps
 * go to the listener, and the intro button opens a sliding drawer that explains the code.
 */
package com.cysario.fly.pay;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SlidingDrawer;
import android.widget.TextView;

import com.cysario.fly.BaseFragment;
import com.cysario.fly.app.image.ImageLoader;
import com.cysario.fly.app.utility.AnalyticsTracker;
import com.cysario.fly.app.utility.BarcodeGenerator;
import com.cysario.fly.app.utility.LogUtils;
import com.cysario.fly.order.model.BarCodeDetailDTO;
import com.cysario.fly.order.model.OrderEnums;
import com.cysario.fly.pay.model.PayFreeDealReplyDTO;
import com.teldebex.e7plife.R;

public class PayFreeSuccessFragment extends BaseFragment {

  /**
   * Host activity, set in onAttach; every button callback and every code error goes through it.
   */
  private PayFreeSuccessListener listener;
  /**
   * Reply read from the "data" argument in onAttach; the layout choice in onCreateView depends on
   * it being set first.
   */
  private PayFreeDealReplyDTO payFreeDealReply;

  private TextView titleText;
  private TextView titleHintText;

  private View couponBoxView;

  private ImageView promoImageView;

  /**
   * Three code slots, each an image and its printed number. The single-code coupon reuses slot 1
   * only, and the PIN coupon hides all three and uses famiPinText instead.
   */
  private TextView famiPinText;
  private ImageView threeStageImage1;
  private TextView threeStageNumber1;
  private ImageView threeStageImage2;
  private TextView threeStageNumber2;
  private ImageView threeStageImage3;
  private TextView threeStageNumber3;

  private Button codeIntroButton;
  private Button shareButton;
  private Button backHomeButton;
  private Button orderButton;
  private Button continueButton;

  private TextView usageHintText;
  private TextView usageDescText;

  private SlidingDrawer introDrawer;
  private RelativeLayout introTitleLayout;
  private TextView introTitleText;
  private ImageView descriptionImage;


  /**
   * Implemented by the host activity; onAttach rejects any activity that does not implement it.
   */
  public interface PayFreeSuccessListener {
    void onClickShare(View clickedButton);
    void onClickBackHome();
    void onOrder();
    void onClickContinue();
    // Called when a code image cannot be shown
    void onCodeError(String barCode);
  }

  /**
   * Binds the drawer views and wires the open and close listeners, then fills the drawer's picture
   * and title for the coupon type. An OutOfMemoryError while setting the picture is logged, and
   * the update is retried once after a garbage-collection request. A second failure is only
   * logged, leaving the drawer without the new picture, and any other exception is logged as well.
   */
  protected void setupIntroDrawer(OrderEnums.CouponType couponType) {

    introDrawer = findCachedView(R.id.sdIntroduction);
    introTitleLayout = findCachedView(R.id.rlIntroTitle);
    introTitleText = findCachedView(R.id.tvIntroTitle);
    descriptionImage = (ImageView) findCachedView(R.id.ivDescription);

    // While open, the drawer title gets a red background and an up arrow.
    introDrawer.setOnDrawerOpenListener(new SlidingDrawer.OnDrawerOpenListener() {

      @Override
      public void onDrawerOpened() {
        introTitleLayout.setBackgroundResource(R.color.red);
        introTitleText.setBackgroundResource(R.drawable.here_arrow_up);

      }

    });

    // On closing, the title returns to transparent with a down arrow and the drawer is hidden
    // again, so it only shows between an intro tap and the next close.
    introDrawer.setOnDrawerCloseListener(new SlidingDrawer.OnDrawerCloseListener() {

      @Override
      public void onDrawerClosed() {
        introTitleLayout.setBackgroundResource(R.color.transparent);
        introTitleText.setBackgroundResource(R.drawable.here_arrow_down);
        introDrawer.setVisibility(View.GONE);
      }
    });

    try {
      System.gc();
      updateIntroDescription(couponType);
    } catch (OutOfMemoryError oom) {
      LogUtils.logException(oom);
      try {
        System.gc();
        updateIntroDescription(couponType);
      } catch (OutOfMemoryError oom2) {
        LogUtils.logException(oom2);
        System.gc();
      }
    } catch (Exception ex) {
      LogUtils.logException(ex);
    }
  }

  /**
   * PIN coupons get the PIN picture and title; every other type, including bar-code and
   * three-stage coupons, gets the bar-code ones.
   */
  private void updateIntroDescription(OrderEnums.CouponType couponType) {
    switch (couponType) {
      case FamiPinCode:
        descriptionImage.setImageResource(R.drawable.famiport_pin_code);
        introTitleText.setText(R.string.freedeal_desc_pin);
        break;
      default:
        descriptionImage.setImageResource(R.drawable.famiport_bar_code);
        introTitleText.setText(R.string.freedeal_desc_bar);
    }
  }

  private void onCodeIntroductionClicked() {

    // tracking event
    if (payFreeDealReply.getIsFami()) {
      try {
        Bundle data = getArguments();
        String dealDescription = data.getString("title");
        String category = "零元檔結帳完成";
        String action = "條碼兌換說明";
        AnalyticsTracker.sendEventWithParam(category, action, "label", dealDescription);
      } catch (Exception e) {
        LogUtils.logException(e);
      }
    }

    // The drawer is GONE after each close, so it must be made visible before animateOpen.
    introDrawer.setVisibility(View.VISIBLE);
    introDrawer.animateOpen();
  }

  /**
   * Layout for coupon types without a code: shows the promo image loaded from the reply's URL and
   * hides the intro button, title hint and coupon box.
   */
  private void showPromoImage() {
    promoImageView.setVisibility(View.VISIBLE);

    /*
     * Load promo image
     */
    ImageLoader loader = new ImageLoader();
    loader.loadUrlSimple(getActivity(), payFreeDealReply.getPromoImage(), promoImageView, R.drawable.full_img_loading, false);

    codeIntroButton.setVisibility(View.GONE);
    titleHintText.setVisibility(View.GONE);
    couponBoxView.setVisibility(View.GONE);

    // When the coupon can be downloaded no hint is shown; otherwise the hint shows the
    // print-disabled message.
    if (payFreeDealReply.getIsCouponDownload()) {
      usageHintText.setVisibility(View.GONE);
    } else {
      usageHintText.setVisibility(View.VISIBLE);
      usageHintText.setText(R.string.freedeal_print_disable);
    }

    usageDescText.setVisibility(View.VISIBLE);
    usageDescText.setText(R.string.freedeal_coupondesc);

  }

  /**
   * Caches every view field from the root view set in onCreateView. It must run before
   * bindClickListeners and before any show method touches these fields.
   */
  private void bindViews() {
    titleText = findCachedView(R.id.tvSuccessTitle);
    titleHintText = findCachedView(R.id.tvSuccessTitleHint);

    couponBoxView = findCachedView(R.id.dealCouponBox);

    promoImageView = findCachedView(R.id.ivMain);

    famiPinText = findCachedView(R.id.tvFamipin);
    threeStageImage1 = findCachedView(R.id.img_order_deal_threestagecode_1);
    threeStageNumber1 = findCachedView(R.id.txt_order_deal_threestagecode_no_1);
    threeStageImage2 = findCachedView(R.id.img_order_deal_threestagecode_2);
    threeStageNumber2 = findCachedView(R.id.txt_order_deal_threestagecode_no_2);
    threeStageImage3 = findCachedView(R.id.img_order_deal_threestagecode_3);
    threeStageNumber3 = findCachedView(R.id.txt_order_deal_threestagecode_no_3);

    codeIntroButton = findCachedView(R.id.btnCodeIntroduction);
    shareButton = findCachedView(R.id.btnShare);
    backHomeButton = findCachedView(R.id.btnBackHome);
    orderButton = findCachedView(R.id.btnOrder);

    usageHintText = findCachedView(R.id.tvUsageHint);
    usageDescText = findCachedView(R.id.tvUsageDesc);

    continueButton = findCachedView(R.id.btnContinue);
  }

  /**
   * The arguments this stores are the ones onAttach requires: the reply under "data" and the title
   * under "title". Without "data", onAttach throws IllegalArgumentException.
   */
  public static PayFreeSuccessFragment newInstance4(PayFreeDealReplyDTO mPayFreeDealReply, String title, int theme) {
    Bundle data = new Bundle();
    data.putSerializable("data", mPayFreeDealReply);
    data.putString("title", title);
    PayFreeSuccessFragment fragment = new PayFreeSuccessFragment();
    fragment.setArguments(data);
    fragment.setPageTheme(theme);
    return fragment;
  }

  private void bindClickListeners() {
    codeIntroButton.setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View v) {
        onCodeIntroductionClicked();
      }
    });

    shareButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        listener.onClickShare(v);
      }
    });

    backHomeButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        listener.onClickBackHome();
      }
    });

    orderButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        listener.onOrder();
      }
    });

    continueButton.setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View v) {
        listener.onClickContinue();
      }
    });

    // Tapping the promo image reads the reply back from the arguments and opens its promo image
    // URL with an ACTION_VIEW intent.
    promoImageView.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        Bundle data = getArguments();
        PayFreeDealReplyDTO replyData = (PayFreeDealReplyDTO) data.getSerializable("data");
        Intent intent = new Intent(Intent.ACTION_VIEW,
            Uri.parse(replyData.getPromoImage()));
        startActivity(intent);
      }
    });
  }

  /**
   * Writes the text under the image first, then draws it with BarcodeGenerator.createCode39. A
   * null bitmap returns false, leaving the number shown and the image unchanged.
   */
  private boolean showQrCode(String codeText, TextView numberTextView, ImageView coverImageView) throws Exception {
    numberTextView.setText(codeText);
    numberTextView.setVisibility(View.VISIBLE);
    Bitmap qrBitmap = BarcodeGenerator.createCode39(codeText, getActivity());
    if (qrBitmap == null) {
      return false;
    }
    coverImageView.setImageBitmap(qrBitmap);
    coverImageView.setVisibility(View.VISIBLE);
    return true;
  }

  /**
   * Same steps as showQrCode, but draws an EAN-13 bitmap; a null bitmap returns false.
   */
  private boolean showBarCode(String codeText, TextView numberTextView, ImageView coverImageView) throws Exception {
    numberTextView.setText(codeText);
    numberTextView.setVisibility(View.VISIBLE);

    LogUtils.logObject("showBarCode = " + codeText);

    Bitmap qrBitmap = BarcodeGenerator.createEan13Bitmap(codeText, getActivity());
    if (qrBitmap == null) {
      return false;
    }
    coverImageView.setImageBitmap(qrBitmap);
    coverImageView.setVisibility(View.VISIBLE);
    return true;
  }

  /**
   * Chooses the format by length alone: a 13-character string goes to showBarCode as EAN-13, while
   * a 12- or 14-character one goes to showQrCode as Code 39. A null string throws here, which the
   * callers handle like a failed drawing.
   */
  private boolean showCode(String coderString, TextView numberTextView, ImageView coverImageView)
      throws Exception {
    boolean success;

    if (coderString.length() == 13) {
      success = showBarCode(coderString, numberTextView, coverImageView);
    } else {
      success = showQrCode(coderString, numberTextView, coverImageView);
    }

    return success;

  }

  /**
   * Layout for three-stage coupons: hides the promo and PIN views, shows the intro button and the
   * usage text built from the coupon code, then draws the three codes in order.
   */
  private void showThreeStageCodes() {
    /*
     * 將promo隱藏
     */
    promoImageView.setVisibility(View.GONE);

    codeIntroButton.setText(R.string.freedeal_desc_bar);
    codeIntroButton.setVisibility(View.VISIBLE);
    setupIntroDrawer(payFreeDealReply.getCouponType());

    famiPinText.setVisibility(View.GONE);

    usageHintText.setVisibility(View.GONE);
    usageDescText.setVisibility(View.VISIBLE);
    usageDescText.setText(Html.fromHtml(getString(
             R.string.freedeal_coupondesc_3barcode, payFreeDealReply.getCouponCode())));

    titleHintText.setVisibility(View.VISIBLE);

    couponBoxView.setVisibility(View.VISIBLE);

    try {
      BarCodeDetailDTO barCodeDetail = payFreeDealReply.getThreeStageCode();

      // Each slot stops the method on failure. So after a failed first code, the second and third
      // slots are left as the layout had them; the failing code is passed to onCodeError either
      // way.
      try {
        boolean success = showCode(barCodeDetail.getBarCode1(), threeStageNumber1, threeStageImage1);
        if(!success){
          listener.onCodeError(barCodeDetail.getBarCode1());
          return;
        }
      } catch (Exception ex) {
        LogUtils.logException(ex);
        listener.onCodeError(barCodeDetail.getBarCode1());
        return;
      }

      try {
        boolean success = showCode(barCodeDetail.getBarCode2(), threeStageNumber2, threeStageImage2);
        if(!success){
          listener.onCodeError(barCodeDetail.getBarCode2());
          return;
        }
      } catch (Exception ex) {
        LogUtils.logException(ex);
        listener.onCodeError(barCodeDetail.getBarCode2());
        return;
      }

      // Last slot: a failure is reported but there is nothing left to skip, so no return follows.
      try {
        boolean success = showCode(barCodeDetail.getBarCode3(), threeStageNumber3, threeStageImage3);
        if(!success){
          listener.onCodeError(barCodeDetail.getBarCode3());
        }
      } catch (Exception ex) {
        LogUtils.logException(ex);
        listener.onCodeError(barCodeDetail.getBarCode3());
      }
    } catch (Exception e) {
      LogUtils.logException(e);
    }
  }

  /**
   * Layout for a single bar-code coupon: slot 1 shows the coupon code and slots 2 and 3 are
   * hidden. A drawing failure reaches onCodeError without stopping the usage text from being set.
   */
  private void showBarCodeCoupon() {
    /*
     * 將promo隱藏
     */
    promoImageView.setVisibility(View.GONE);

    codeIntroButton.setText(R.string.freedeal_desc_bar);
    codeIntroButton.setVisibility(View.VISIBLE);
    setupIntroDrawer(payFreeDealReply.getCouponType());

    famiPinText.setVisibility(View.GONE);

    threeStageImage2.setVisibility(View.GONE);
    threeStageNumber2.setVisibility(View.GONE);

    threeStageImage3.setVisibility(View.GONE);
    threeStageNumber3.setVisibility(View.GONE);


    titleHintText.setVisibility(View.VISIBLE);
    couponBoxView.setVisibility(View.VISIBLE);

    try {
      boolean success = showCode(payFreeDealReply.getCouponCode(), threeStageNumber1, threeStageImage1);
      if(!success){
        listener.onCodeError(payFreeDealReply.getCouponCode());
      }
    } catch (Exception ex) {
      LogUtils.logException(ex);
      listener.onCodeError(payFreeDealReply.getCouponCode());
    }

    usageHintText.setText(R.string.fd_barcode_success_info_text);
    usageDescText.setVisibility(View.GONE);
  }

  /**
   * Layout for PIN coupons: no code image is drawn. All three slots are hidden and the coupon code
   * is shown as formatted text instead.
   */
  private void showPinCoupon() {
    /*
     * 將promo隱藏
     */
    promoImageView.setVisibility(View.GONE);
    codeIntroButton.setText(R.string.freedeal_desc_pin);
    codeIntroButton.setVisibility(View.VISIBLE);
    setupIntroDrawer(payFreeDealReply.getCouponType());

    threeStageImage1.setVisibility(View.GONE);
    threeStageNumber1.setVisibility(View.GONE);

    threeStageImage2.setVisibility(View.GONE);
    threeStageNumber2.setVisibility(View.GONE);

    threeStageImage3.setVisibility(View.GONE);
    threeStageNumber3.setVisibility(View.GONE);


    titleHintText.setVisibility(View.VISIBLE);
    couponBoxView.setVisibility(View.VISIBLE);
    famiPinText.setText(getString(
        R.string.freedeal_pincode, payFreeDealReply.getCouponCode()));
    famiPinText.setVisibility(View.VISIBLE);

    usageHintText.setText(R.string.fd_barcode_success_info_text);
    usageDescText.setVisibility(View.GONE);

  }

  /**
   * Runs after onAttach, so payFreeDealReply and listener are already set. The root view is stored
   * before bindViews because findCachedView reads from it.
   */
  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View fragmentView = inflater.inflate(R.layout.pay_free_success_fragment, container, false);

    setRootView(fragmentView);
    bindViews();
    bindClickListeners();

    Bundle data = getArguments();

    titleText.setText(getString(R.string.freedeal_title, data.getString("title")));

    // When the reply has no coupon to show, the box, hint and promo image are hidden and no code
    // layout is applied.
    if (!payFreeDealReply.getShowCoupon()) {
      couponBoxView.setVisibility(View.GONE);
      titleHintText.setVisibility(View.GONE);

      promoImageView.setVisibility(View.GONE);

    } else {

      couponBoxView.setVisibility(View.VISIBLE);
      titleHintText.setVisibility(View.VISIBLE);

      // Each listed coupon type selects one show method; any other type falls back to the promo
      // image.
      OrderEnums.CouponType couponType = payFreeDealReply.getCouponType();
      switch(couponType) {
        case FamiThreeStageCode:
          showThreeStageCodes();
          break;
        case FamiBarCode:
          showBarCodeCoupon();
          break;

        case FamiPinCode:
          showPinCoupon();
          break;

        default:
          showPromoImage();
          break;
      }
    }

    return fragmentView;
  }

  @Override
  public void onPause() {

    super.onPause();
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    // After the base call, the host is cast to PayFreeActivity and its step is set to 0.
    super.onViewCreated(view, savedInstanceState);
    ((PayFreeActivity) getActivity()).setStep(0);
  }

  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
    // The tracked page name depends on whether the deal is a Fami deal.
    String webTrackerPage = "0元檔索取成功";
    if(payFreeDealReply.getIsFami()){
       webTrackerPage = "全家檔索取成功";
    }
    AnalyticsTracker.sendAppView(webTrackerPage);
  }

  @Override
  public void onAttach(Activity activity) {
    // Checked before super.onAttach, so a host without PayFreeSuccessListener fails at once with
    // ClassCastException.
    if (!(activity instanceof PayFreeSuccessListener)) {
      throw new ClassCastException("activity must implements " + "PayFreeSuccessFragment.IEventListener!!");
    }

    Bundle data = getArguments();
    // The listener and the reply are only set when the "data" argument exists.
    if (data.containsKey("data")) {
      listener = (PayFreeSuccessListener) activity;
      payFreeDealReply = (PayFreeDealReplyDTO) data.getSerializable("data");
    } else {
      throw new IllegalArgumentException("please use " + "newInstance(mPayFreeDealReply, title, theme)");
    }

    super.onAttach(activity);
  }
}
