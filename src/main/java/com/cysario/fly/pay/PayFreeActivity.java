/*
 * Runs checkout for a zero-price deal. It reads the product from the launching intent, refreshes
 * the member login, fetches checkout data by bid and shows a checkout fragment. It then submits a
 * free order and shows a success or a failure fragment. The fragments call back through the
 * listener interfaces for buying, sharing, retries and leaving. Three parallel stacks (fragment,
 * title, back-allowed flag) mirror what has been put in the container, so onBackPressed can
 * restore titles and choose to pop, finish or fall back to the default. Continue, order-list and
 * success-page exits send an app-wide finish broadcast before finishing.
 */
package com.cysario.fly.pay;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.cysario.fly.BaseFragment;
import com.cysario.fly.ChannelEnum;
import com.cysario.fly.FlyBaseToolbarActivity;
import com.cysario.fly.app.FlyApp;
import com.cysario.fly.app.network.retrofit.ServiceRegistry;
import com.cysario.fly.app.network.retrofit.WebServiceCmdResponse;
import com.cysario.fly.app.utility.AnalyticsTracker;
import com.cysario.fly.app.utility.LogUtils;
import com.cysario.fly.app.utility.ShareTypeMapper;
import com.cysario.fly.app.utility.SystemUtility;
import com.cysario.fly.deal.BehaviorTypeEnum;
import com.cysario.fly.deal.channel.ChannelActivity;
import com.cysario.fly.deal.product.productcontent.model.ProductSimpleDetailDTO;
import com.cysario.fly.home.HomeActivity;
import com.cysario.fly.member.login.LoginActivity;
import com.cysario.fly.member.login.model.LoginDTO;
import com.cysario.fly.oldprojectcode.AlertDialogHelper;
import com.cysario.fly.order.OrderListTabActivity;
import com.cysario.fly.pay.model.CheckOutDTO;
import com.cysario.fly.pay.model.CheckoutPresenter;
import com.cysario.fly.pay.model.PayFreeDealReplyDTO;
import com.cysario.fly.pay.model.PaymentDTO;
import com.cysario.fly.pay.model.PaymentView;
import com.cysario.fly.session.MemberManager;
import com.cysario.fly.utility.ShareHelper;
import com.teldebex.e7plife.R;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.observers.DisposableSingleObserver;
import io.reactivex.schedulers.Schedulers;

import java.util.HashMap;
import java.util.Stack;
import java.util.UUID;

import retrofit2.Response;

/**
 * The implemented listener interfaces are how the checkout, failure and success fragments report
 * user actions back to this activity.
 */
public class PayFreeActivity extends FlyBaseToolbarActivity implements PaymentView.Callback, PayFreeFragment.IEventListener,PayFreeFailedFragment.IEventListener,PayFreeSuccessFragment.PayFreeSuccessListener,PayFreeSuccessFamiFragment.IEventListener
{
    /**
     * Taken from the "payfree.product_bid" extra when present, otherwise from the product detail;
     * used for the checkout lookup, the order payload and every analytics event.
     */
    private UUID bid;
    /**
     * Epoch milliseconds of the product's end Date, handed to the failure fragments.
     */
    private long productEndTime;
    private String productIntroduction;
    private String productName;
    private String productImageUrl;

    /**
     * Created in initContent; showProgress dereferences it, so it must not be called earlier.
     */
    private ProgressDialog progressDialog;
    private PaymentView paymentPresenter = null;
    /**
     * Only the checkout load is kept here, so onDestroy can dispose it.
     */
    private Disposable checkoutDisposable;

    /**
     * titleStack, fragmentStack and backableStack are pushed and cleared together in pushFragment
     * and popped together in onBackPressed, so index i of each describes the same page.
     */
    private Stack<String> titleStack;
    private Stack<Fragment> fragmentStack;
    private Stack<Boolean> backableStack;
    private ProductSimpleDetailDTO productDetail;

    /**
     * Set by setStep; 1 shows the close action and hides the up arrow, any other value does the
     * reverse.
     */
    private int toolbarMode;

    /**
     * Returns null when the stack is missing or empty; the cast is unchecked, so a wrong T fails
     * only where the caller uses the result.
     */
    @SuppressWarnings("unchecked")
    private <T extends Fragment> T peekTopFragment()
    {
        if (fragmentStack == null || fragmentStack.size() == 0)
            return null;

        return (T) fragmentStack.peek();
    }

    /**
     * Strings start empty, so they are non-null even before initContent reads the product detail.
     */
    public PayFreeActivity()
    {
        paymentPresenter = null;
        productIntroduction = "";
        productName = "";
        productImageUrl = "";
    }

    /**
     * Cancels any previous presenter's checkout before replacing it, so only the new presenter has
     * this activity as its callback.
     */
    private void createPresenter()
    {
        if (paymentPresenter != null)
            paymentPresenter.cancelCheckOut();

        paymentPresenter = new CheckoutPresenter();
        paymentPresenter.setCallback(this);
    }

    private void releasePresenter()
    {
        if (paymentPresenter != null)
        {
            paymentPresenter.cancelCheckOut();
            paymentPresenter = null;
        }
    }

    /**
     * With a member ticket, the login is refreshed and checkout loads only on success. A failed
     * refresh or a missing ticket hides the spinner, opens LoginActivity and finishes, so the user
     * has to start this flow again after logging in.
     */
    private void checkLoginAndLoad()
    {
        if (MemberManager.getInstance().hasMemberTicket())
        {
            MemberManager.getInstance().refreshLogin(new MemberManager.LoginResultListener()
            {
                @Override
                public void onSuccess3(int status, LoginDTO dto)
                {
                    loadCheckout(bid); //先抓結帳資訊
                }

                @Override
                public void onError2(int status, int code, String detailMsg)
                {
                    showProgress(false);
                    Intent intent = new Intent(PayFreeActivity.this, LoginActivity.class);
                    startActivity(intent);
                    finish();
                }
            });
        }
        else // 無會員票證時導向登入
        {
            showProgress(false);
            Intent intent = new Intent(PayFreeActivity.this, LoginActivity.class);
            startActivity(intent);
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void initContent(ViewGroup viewRoot)
    {
        // The product detail extra is required: name, image, end time and introduction are read
        // from it, even when a bid extra is given.
        productDetail = (ProductSimpleDetailDTO)getIntent().getSerializableExtra("payfree.product_simple_detail");
        // UUID.fromString throws IllegalArgumentException if the chosen string is not a UUID.
        bid = UUID.fromString(getIntent().hasExtra("payfree.product_bid")?getIntent().getStringExtra("payfree.product_bid"):productDetail.getBid());
        productName = productDetail.getProductName();
        productImageUrl = productDetail.getProductImgUrl();
        productEndTime = productDetail.getProductEndTime().getTime();
        productIntroduction = productDetail.getProductIntroduction();

        // Defaults the result to canceled for the launching activity.
        setResult(RESULT_CANCELED);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setToolbarTitle(productName);
        progressDialog = AlertDialogHelper.createProgressDialog(this);
        fragmentStack = new Stack<>();
        titleStack = new Stack<>();
        backableStack = new Stack<>();

        // The presenter and the spinner must exist before checkLoginAndLoad, whose callbacks hide
        // the spinner.
        createPresenter();
        showProgress(true);
        checkLoginAndLoad();
        shareHelper = new ShareHelper(this);
    }

    /**
     * cancel() both dismisses the dialog and fires its cancel listener, if one is set.
     */
    public void showProgress(boolean isShow)
    {
        if (isShow)
        {
            progressDialog.show();
        }
        else
        {
            progressDialog.cancel();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        MenuInflater inflater = this.getMenuInflater();
        inflater.inflate(R.menu.crm_close_action, menu);
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Runs again after setStep calls invalidateOptionsMenu, so toolbarMode decides whether the
     * close action or the up arrow is shown.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu)
    {
        MenuItem closeItem = menu.findItem(R.id.action_close);
        if (toolbarMode == 1)
        {
            closeItem.setVisible(true);
            getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        }
        else
        {
            closeItem.setVisible(false);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch (item.getItemId())
        {
            case android.R.id.home:
                onBackPressed();
                return true;
            // Opens the FamilyMart channel page without finishing this activity.
            case R.id.action_close:
            {
                Intent intent = new Intent(this, ChannelActivity.class);
                intent.putExtra("ChannelActivity.Channel", ChannelEnum.FamilyMart);
                startActivity(intent);
                return true;
            }
        }
        return super.onOptionsItemSelected(item);
    }

    private ShareHelper shareHelper;

    /**
     * 分享
     */
    @Override
    public void onClickShare(View view)
    {
        // 分享送500
        try
        {
            // Analytics is wrapped in try/catch, so a failure here (for example a null product
            // field) is only logged and sharing still opens.
            AnalyticsTracker.sendEventWithPairs("憑證索取成功-事件","分享送500","label",productDetail.getProductName(),"bid",bid.toString(),"price",""+productDetail.getProductPrice(),"sold",""+productDetail.getProductSoldNumShow(),"original_price",""+productDetail.getProductOriginalPrice(),"behavior_type",""+BehaviorTypeEnum.getBehaviorTypeById(productDetail.getProductBehaviorType()));
        }
        catch (Exception e)
        {
            LogUtils.logException(e);
        }
        shareHelper.setShareInfo(bid.toString(), productDetail.getProductName(), productDetail.getProductCouponEventName());
        shareHelper.setAnchorView(view);
        // The share-method event is sent only for FamilyMart behavior types; addShareType may
        // return null, and then no event is sent.
        shareHelper.setClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                try
                {
                    shareHelper.onShareClicked(v.getId());
                    int type = productDetail.getProductBehaviorType();
                    BehaviorTypeEnum typeEnum = BehaviorTypeEnum.FamilyMart;
                    if (type == typeEnum.getTypeId())
                    {
                        HashMap<String, String> paramsMap = new HashMap<>(); //產生分析的key value pairs
                        paramsMap.put("label",productDetail.getProductName());
                        paramsMap.put("bid",bid.toString());
                        paramsMap.put("price",""+productDetail.getProductPrice());
                        paramsMap.put("sold",""+productDetail.getProductSoldNumShow());
                        paramsMap.put("original_price",""+productDetail.getProductOriginalPrice());
                        paramsMap.put("behavior_type",""+typeEnum.getTypeName());
                        paramsMap = ShareTypeMapper.addShareType(v.getId(), paramsMap);
                        if (paramsMap != null)
                        {
                            AnalyticsTracker.sendEventWithMap("憑證索取成功-事件", "選擇分享方式", paramsMap);
                        }
                    }
                }
                catch (Exception e)
                {
                    LogUtils.logException(e);
                }

            }
        });
        shareHelper.show4();
    }

    ////////////////////////////////////////////////////////////////////////////////////////// Presenter Side
    @Override
    public void onDestroy()
    {
        if (checkoutDisposable != null)
            checkoutDisposable.dispose();
        releasePresenter();
        super.onDestroy();
    }

    /**
     * 結帳
     */
    @Override
    public void onBuy(View view,CheckOutDTO checkout, CheckOutDTO.StoreDTO store)
    {
        // Opens login without finishing, so the user returns to this checkout afterward and can
        // tap buy again.
        if (!MemberManager.getInstance().hasMemberTicket())
        {
            Intent intent = new Intent(PayFreeActivity.this, LoginActivity.class);
            startActivity(intent);
            return;
        }

        // True only when the checkout lists at least one store; in that case the store argument
        // must be non-null, because its id is read.
        boolean isPos = checkout.getStores() != null
                && checkout.getStores().size() > 0;

        //////////////////////////////////////
        // 準備結帳資訊
        //////////////////////////////////////
        PaymentDTO paymentDto = new PaymentDTO();
        PaymentDTO.DeliveryInfo deliveryInfo = paymentDto.new DeliveryInfo();
        String storeGuid;
        if (!isPos)
        {
            storeGuid = new UUID(0, 0).toString();
        }
        else
        {
            storeGuid = store.getId().toString();
        }
        paymentDto.setStoreId(storeGuid);
        deliveryInfo.setStoreGuid(storeGuid);
        paymentDto.setPezId("");
        paymentDto.setBid(bid.toString());
        // A free deal is always ordered as quantity 1, amount 0 and shipping 0; the options string
        // becomes "|#|1".
        paymentDto.setQuantity(1);
        paymentDto.setAmount( 0);
        paymentDto.setIsShoppingCart( checkout.isShoppingCart());
        paymentDto.setIsHomeDelivery( checkout.isHomeDelivery());
        paymentDto.setShippingFee( 0.0);
        paymentDto.setOptions("|#|" + 1);

        // fill up delivery info
        deliveryInfo.setSellerType(checkout.getChannel());
        deliveryInfo.setDeliveryType(checkout.getHowToDelivery());

        paymentDto.setDeliveryInfo(deliveryInfo);

        //////////////////////////////////////////
        // 下單
        //////////////////////////////////////////
        submitPayment(view,paymentDto);
    }

    /**
     * Pushed as non-backable, which clears the stacks, so the checkout page becomes the bottom
     * page.
     */
    private void showCheckout(CheckOutDTO checkOut)
    {
        Fragment fragment = PayFreeFragment.newInstance(checkOut, productIntroduction,getThemeResId());
        pushFragment(fragment, productName, false);
    }

    /**
     * Fami barcode, PIN and three-stage coupon types use the Fami success fragment; any other
     * type, or a reply with showCoupon false, uses the generic success fragment. The page is
     * pushed as backable, so back reaches onBackPressed's success-tag branch.
     */
    private void showCouponResult(PayFreeDealReplyDTO couponData)
    {
        BaseFragment fragment;
        if (couponData.getShowCoupon())
        {
            switch(couponData.getCouponType())
            {
                default:
                    fragment = PayFreeSuccessFragment.newInstance4(couponData,this.productName,getThemeResId());
                    break;
                case FamiBarCode:
                case FamiPinCode:
                case FamiThreeStageCode:
                    fragment = PayFreeSuccessFamiFragment.newInstance(couponData,this.productName,getThemeResId());
                    break;
            }
        }
        else
        {
            fragment = PayFreeSuccessFragment.newInstance4(couponData,this.productName,getThemeResId());
        }

        pushFragment(fragment, this.productName, true);
    }

    /**
     * Each fragment is tagged with its class's simple name, and onBackPressed relies on that tag.
     * The stacks are pushed before the transaction commits, so a failing commit is only logged and
     * the stacks stay pushed.
     */
    private void pushFragment(Fragment fragment, String title, boolean canBackThisPage)
    {
        try
        {
            if (!canBackThisPage)
            {
                // reset back stack
                fragmentStack.clear();
                titleStack.clear();
                backableStack.clear();
            }

            fragmentStack.push(fragment);
            titleStack.push(title);
            backableStack.push(canBackThisPage);

            FragmentTransaction ft;
            // Only backable pages are added to the FragmentManager back stack; for a non-backable
            // page the container is just replaced.
            if (canBackThisPage)
            {
                ft = getSupportFragmentManager().beginTransaction();
                ft.replace(R.id.container, fragment, fragment.getClass().getSimpleName());
                ft.addToBackStack(fragment.getClass().getSimpleName());
            }
            else
            {
                ft = getSupportFragmentManager().beginTransaction();
                ft.replace(R.id.container, fragment, fragment.getClass().getSimpleName());
            }

            ft.commit();

            setToolbarTitle(title);

        }
        catch (Exception ex)
        {
            LogUtils.logException(ex);
        }
    }

    @Override
    public void onBackPressed()
    {
        // Example: checkout (non-backable) then failure (backable) leaves the stacks as [checkout,
        // failed] and one back entry. Back pops true, restores the product-name title, pops
        // "failed" and calls popBackStack, which shows checkout again.
        if (getSupportFragmentManager().getBackStackEntryCount() > 0)
        {
            // 不可導頁時， 直接走預設的 back 事件
            if (backableStack != null && backableStack.size() > 0)
            {
                // The flag is popped before it is tested; when it is false the title and fragment
                // stacks are left as they are and the default back handling runs.
                if (backableStack.pop())
                {
                    titleStack.pop();
                    if (!titleStack.isEmpty())
                        setToolbarTitle(titleStack.peek());

                    final Fragment fg = fragmentStack.pop();

                    // Only the generic success fragment's tag matches; leaving the Fami success
                    // page pops the back stack instead.
                    if (fg.getTag().equals(PayFreeSuccessFragment.class.getSimpleName()))
                    {
                        // 離開成功頁時直接結束此頁
                        sendFinishBroadcast();
                        finish();
                        return;
                    }

                    getSupportFragmentManager().popBackStack();
                    return;
                }
            }
        }

        super.onBackPressed();
    }

    /**
     * Back from the failure page; for FamilyMart deals it logs the event, then goes through the
     * same back handling as the system back key.
     */
    @Override
    public void onBackClick()
    {
        try
        {
            int type = productDetail.getProductBehaviorType();
            BehaviorTypeEnum typeEnum = BehaviorTypeEnum.FamilyMart;
            if (type == typeEnum.getTypeId())
            {
                AnalyticsTracker.sendEventWithPairs("零元檔結帳失敗","上一步","label",productDetail.getProductName(),"bid",bid.toString(),"price",""+productDetail.getProductPrice(),"sold",""+productDetail.getProductSoldNumShow(),"original_price",""+productDetail.getProductOriginalPrice(),"behavior_type",""+typeEnum.getTypeName());
            }
        }
        catch (Exception e)
        {
            LogUtils.logException(e);
        }
        onBackPressed();
    }

    /**
     * Continue from the failure page ends the whole checkout flow instead of going back.
     */
    @Override
    public void onContinueClick()
    {
        try
        {
            int type = productDetail.getProductBehaviorType();
            BehaviorTypeEnum typeEnum = BehaviorTypeEnum.FamilyMart;
            if (type == typeEnum.getTypeId())
            {
                AnalyticsTracker.sendEventWithPairs("零元檔結帳失敗","繼續購物","label",productDetail.getProductName(),"bid",bid.toString(),"price",""+productDetail.getProductPrice(),"sold",""+productDetail.getProductSoldNumShow(),"original_price",""+productDetail.getProductOriginalPrice(),"behavior_type",""+typeEnum.getTypeName());
            }
        }
        catch (Exception e)
        {
            LogUtils.logException(e);
        }
        sendFinishBroadcast();
        finish();
    }

    /**
     * Same exit as onContinueClick, but without an analytics event.
     */
    @Override
    public void onOrderClick()
    {
        sendFinishBroadcast();
        finish();
    }

    /**
     * The button is disabled and the spinner shown before the login check; if the check fails both
     * are restored and the failure page is shown. onSuccess3 and onLoggedIn both go on to place
     * the order.
     */
    private void submitPayment(final View view,final PaymentDTO payment)
    {
        showProgress(true);
        view.setEnabled(false);

        MemberManager.getInstance().ensureLogin(new MemberManager.LoginCallback()
        {
            @Override
            public void onSuccess3(int status, LoginDTO dto)
            {
                makeOrder(view,payment);
            }

            @Override
            public void onError2(int status, int code, String detailMsg)
            {
                view.setEnabled(true);
                showProgress(false);
                showCheckoutFailed(status, code, detailMsg);
            }

            @Override
            public void onLoggedIn()
            {
                makeOrder(view,payment);
            }
        });
    }

    private void loadCheckout(UUID bid)
    {
        // An error or an invalid reply hides progress and shows the checkout failure page.
        checkoutDisposable = ServiceRegistry.getInstance().payService.getCheckoutByBid(bid.toString())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribeWith(new DisposableSingleObserver<Response<WebServiceCmdResponse<CheckOutDTO>>>()
                {
                    @Override
                    public void onError(Throwable e)
                    {
                        showProgress(false);
                        showCheckoutFailed(-1, -1000, e.getMessage());
                    }
                    @Override
                    public void onSuccess(Response<WebServiceCmdResponse<CheckOutDTO>> response)
                    {
                        showProgress(false);
                        // The fixed -1000 code is passed whenever the reply has no body code of
                        // its own.
                        if (!response.isSuccessful() || response.body() == null) {
                            showCheckoutFailed(response.code(), -1000, response.message());
                            return;
                        }
                        if (!response.body().isResponseOK() || !response.body().isDataValid()) {
                            showCheckoutFailed(response.code(), response.body().getCode(), response.body().getMessage());
                            return;
                        }

                        // The checkout page is shown only while nothing has been pushed yet;
                        // otherwise the reply is dropped.
                        if (peekTopFragment() != null)
                            return;

                        showCheckout(response.body().getData());
                    }
                });
    }

    /**
     * The payment is serialized with the shared Gson into the single dtoString field. Both
     * outcomes re-enable the button and hide the spinner before showing the result.
     */
    private void makeOrder(final View view,final PaymentDTO payment)
    {
        ServiceRegistry.getInstance().payService.makeZeroPayOrder(SystemUtility.getGson().toJson(payment))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new DisposableSingleObserver<Response<WebServiceCmdResponse<PayFreeDealReplyDTO>>>() {
                    @Override
                    public void onSuccess(Response<WebServiceCmdResponse<PayFreeDealReplyDTO>> response)
                    {
                        // No fragment is pushed once the activity is finishing.
                        if (isFinishing()) return;

                        try
                        {
                            view.setEnabled(true);
                            showProgress(false);

                            // Success needs an HTTP success, a non-null body and a body that is
                            // both OK and data-valid; the other cases build the failure page from
                            // whichever codes are available.
                            if (response.isSuccessful() && response.body() != null) {
                                if (response.body().isResponseOK() && response.body().isDataValid()) {
                                    showCouponResult(response.body().getData());
                                    return;
                                }
                                showCheckoutFailed(response.code(), response.body().getCode(), response.body().getMessage());
                            } else {
                                showCheckoutFailed(response.code(), -1000, response.message());
                            }
                        }
                        catch (Exception ex)
                        {
                            LogUtils.logException(ex);
                        }
                    }

                    @Override
                    public void onError(Throwable e)
                    {
                        if (isFinishing()) return;

                        try
                        {
                            view.setEnabled(true);
                            showProgress(false);
                            // A transport error has no HTTP status, so -1 is passed in its place.
                            showCheckoutFailed(-1, -1000, e.getMessage());
                        }
                        catch (Exception ex)
                        {
                            LogUtils.logException(ex);
                        }

                    }
                });
    }

    /**
     * Pushed as backable, so back from this page returns to the checkout page beneath it.
     */
    private void showCheckoutFailed(int httpStatusCode, int buyCode, String errorMsg)
    {
        Fragment fragment = PayFreeFailedFragment.newInstanceWithError(
                httpStatusCode,
                buyCode,
                errorMsg,
                this.productName,
                this.productImageUrl,
                this.productEndTime,
                this.productDetail.getProductBehaviorType(),
                getThemeResId());
        pushFragment(fragment, getString(R.string.freedeal_checkoutfailed), true);
    }

    /**
     * Pushed as non-backable, which clears the stacks, so onBackPressed finds a false flag and
     * falls back to the default handling.
     */
    private void showCodeFailed(String barcode)
    {
        Fragment fragment = PayFreeFailedFragment.newInstance(
                barcode,
                this.productName,
                this.productImageUrl,
                this.productEndTime,
                this.productDetail.getProductBehaviorType(),
                getThemeResId());
        pushFragment(fragment, getString(R.string.freedeal_checkoutfailed), false);
    }

    /**
     * 已完成
     */
    @Override
    public void onClickContinue()
    {
        try
        {
            int type = productDetail.getProductBehaviorType();
            BehaviorTypeEnum typeEnum = BehaviorTypeEnum.FamilyMart;
            if (type == typeEnum.getTypeId())
            {
                AnalyticsTracker.sendEventWithPairs("零元檔結帳完成","繼續購物","label",productDetail.getProductName(),"bid",bid.toString(),"price",""+productDetail.getProductPrice(),"sold",""+productDetail.getProductSoldNumShow(),"original_price",""+productDetail.getProductOriginalPrice(),"behavior_type",""+typeEnum.getTypeName());
            }
        }
        catch (Exception e)
        {
            LogUtils.logException(e);
        }
        sendFinishBroadcast();
        finish();
    }

    /**
     * Opens the order list with type 0 and segment 0, then ends the flow.
     */
    @Override
    public void onOrder()
    {
        try
        {
            int type = productDetail.getProductBehaviorType();
            BehaviorTypeEnum typeEnum = BehaviorTypeEnum.FamilyMart;
            if (type == typeEnum.getTypeId())
            {
                AnalyticsTracker.sendEventWithPairs("零元檔結帳完成","查詢訂單","label",productDetail.getProductName(),"bid",bid.toString(),"price",""+productDetail.getProductPrice(),"sold",""+productDetail.getProductSoldNumShow(),"original_price",""+productDetail.getProductOriginalPrice(),"behavior_type",""+typeEnum.getTypeName());
            }
        }
        catch (Exception e)
        {
            LogUtils.logException(e);
        }

       Intent intent = new Intent(this, OrderListTabActivity.class);
       intent.putExtra("OrderListActivity.type",0);
       intent.putExtra("OrderListActivity.segment",0);
       startActivity(intent);
       sendFinishBroadcast();
       finish();
    }

    @Override
    public void onCodeError(String barcode)
    {
        // The formatted message puts the barcode into the resource string's placeholder.
        showCodeFailed(String.format(getString(R.string.qrcode_generate_failed), barcode));

        // An exception is thrown and caught at once so that LogUtils records it with a stack
        // trace.
        try {throw new Exception("Generate code fail with barcode " + barcode);} //紀錄Exception
        catch (Exception ex) {LogUtils.logException(ex);}
    }

    /**
     * Unlike the other exits, going home sends no finish broadcast.
     */
    @Override
    public void onClickBackHome()
    {
        //返回首頁
        try
        {
            int type = productDetail.getProductBehaviorType();
            BehaviorTypeEnum typeEnum = BehaviorTypeEnum.FamilyMart;
            if (type == typeEnum.getTypeId())
            {
                AnalyticsTracker.sendEventWithPairs("零元檔結帳完成","返回首頁","label",productDetail.getProductName(),"bid",bid.toString(),"price",""+productDetail.getProductPrice(),"sold",""+productDetail.getProductSoldNumShow(),"original_price",""+productDetail.getProductOriginalPrice(),"behavior_type",""+typeEnum.getTypeName());
            }
        }
        catch (Exception e)
        {
            LogUtils.logException(e);
        }
        Intent intent = new Intent(this, HomeActivity.class);
        startActivity(intent);
        finish();
    }

    private void setToolbarTitle(String title)
    {
        getSupportActionBar().setTitle(title);
    }

    /**
     * toolbarMode is updated before invalidateOptionsMenu, so the onPrepareOptionsMenu it triggers
     * reads the new value.
     */
    public void setStep(int step)
    {
        toolbarMode = step;
        if(step == 1)
        {
            getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        }
        else
        {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        invalidateOptionsMenu();
    }

    /**
     * The broadcast is limited to this app's package and names this class in "from_activity", so
     * receivers can tell where it came from.
     */
    private void sendFinishBroadcast()
    {
        Intent intent = new Intent();
        intent.setPackage(getPackageName());
        intent.setAction("receiver_action_finish");
        intent.putExtra("from_activity", PayFreeActivity.class.getName());
        FlyApp.getInstance().broadcast(intent);
    }
}
