/*
 * Shows the member's curation discounts as a paged strip with a page indicator and handles
 * claiming one. setCurationDiscountData builds or refreshes the pager adapter, and all of its
 * buttons share clickListener. A click reads the discount id and status from the button tag and
 * makes sure a login ticket exists and is fresh, refreshing it first if needed. It then rejects
 * sold-out or already received discounts and calls the claim service. Every outcome goes through
 * the CurationDiscountListener, which must be set before any click because the callbacks use it
 * without a null check.
 */
package com.cysario.fly.membercash.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.viewpager.widget.ViewPager;

import com.cysario.fly.ModelFactory;
import com.cysario.fly.app.Config;
import com.cysario.fly.app.network.retrofit.ServiceRegistry;
import com.cysario.fly.app.network.retrofit.WebApiCmdResponse;
import com.cysario.fly.app.utility.FlyTextUtils;
import com.cysario.fly.app.utility.LogUtils;
import com.cysario.fly.common.model.ResponseInfo;
import com.cysario.fly.deal.product.view.ViewPagerIndecatorView;
import com.cysario.fly.event.model.CurationResultDTO;
import com.cysario.fly.event.model.EventRequestManager;
import com.cysario.fly.member.login.model.LoginDTO;
import com.cysario.fly.membercash.model.CurationDiscountDTO;
import com.cysario.fly.session.MemberManager;
import com.teldebex.e7plife.R;

import java.util.List;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.observers.DisposableSingleObserver;
import io.reactivex.schedulers.Schedulers;
import retrofit2.Response;

public class CurationDiscountView extends RelativeLayout {

    private Context context;
    private ViewPager pager;
    private ViewPagerIndecatorView indicatorView;
    private CurationDiscountPagerAdapter adapter;
    private CurationDiscountListener resultListener;

    /**
     * Error path for login problems: the click listener calls onFailure when no ticket exists or a
     * refresh fails, each time with a null response.
     */
    private EventRequestManager.CurationResultTask receiveCallback = new EventRequestManager.CurationResultTask() {
        @Override
        public void onFailure(int status, int code, CurationResultDTO response, String message) {
            // Trace: code 1010 with a null response, which is what every call from this class
            // passes, returns without any message.
            if (code == 1010) {
                //隨愛券領取錯誤
                if (response != null) {
                    switch (response.getResultCode()) {
                        case 1://領完了
                            resultListener.showError(context.getString(R.string.membercash_error_message_sellout));
                            return;
                        case 2:
                            resultListener.showError(context.getString(R.string.membercash_error_message_receive));
                            return;
                        // Result 3 breaks out of the switch and falls through to the generic
                        // network error below, carrying status and code.
                        case 3:
                            break;
                        default:
                            return;
                    }
                } else {
                    return;
                }
            } else if (code == 2010) {
                //帳號問題
                resultListener.onFinished();
                return;
            }

            // Reached for result 3 under code 1010 and for every code other than 1010 and 2010;
            // FlyTextUtils.withNetworkCode combines the message with status and code.
            resultListener.showError(FlyTextUtils.withNetworkCode(context.getString(R.string.error_network_connect), status, code));
        }

        @Override
        public void onSuccess(int status, CurationResultDTO response, String message, ResponseInfo cmdResponse) {
            // Only status 1000 with a non-null result counts as success; any other status is shown
            // as an API failure tagged with that status.
            if (status == 1000 && response != null) {
                resultListener.onReceiveSuccess();
            } else {
                resultListener.showError(FlyTextUtils.withNetworkCode(context.getString(R.string.membercash_apifailed), null, status));
            }
        }
    };

    private OnClickListener clickListener = new OnClickListener() {
        @Override
        public void onClick(View view) {
            try {
                // The tag must be discountId|statusType as set by the pager adapter; a missing
                // tag, a tag without the bar or a non-numeric status throws and is caught below.
                String[] tags = view.getTag().toString().split("\\|");
                final String discountId = tags[0];
                final String statusType = tags[1];

                MemberManager memberManager = MemberManager.getInstance();
                if (memberManager.hasMemberTicket()) {
                    if (memberManager.isTicketFresh()) {
                        if (canReceive(Integer.parseInt(statusType))) {
                            requestReceive(discountId);
                        }
                    } else {
                        // Stale ticket: the login is refreshed first, and only its success
                        // callback repeats the status check and claim, using the captured final
                        // strings.
                        memberManager.refreshLogin(new MemberManager.LoginResultListener() {
                            @Override
                            public void onSuccess3(int status, LoginDTO loginDto) {
                                if (canReceive(Integer.parseInt(statusType))) {
                                    requestReceive(discountId);
                                }
                            }

                            @Override
                            public void onError2(int status, int code, String msg) {
                                // Forwarded with a null response, so a 2010 code ends in
                                // onFinished and a 1010 code shows nothing.
                                receiveCallback.onFailure(status, code, null, msg);
                            }
                        });
                    }
                } else {
                    // Having no ticket is reported as code 2010, which routes to
                    // resultListener.onFinished.
                    receiveCallback.onFailure(0, 2010, null, "使用者尚未登入");
                }
            } catch (Exception e) {
                LogUtils.logException(e);
            }
        }
    };


    public CurationDiscountView(Context context) {
        this(context, null);
    }

    public CurationDiscountView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CurationDiscountView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        this.context = context;
        initView(context);
    }

    private void initView(Context context) {
        inflate(context, R.layout.curation_discount_view, this);
        pager = (ViewPager) findViewById(R.id.curation_discount_pager);
        indicatorView = (ViewPagerIndecatorView) findViewById(R.id.latest_feature_ll_img_indicator);

        RelativeLayout.LayoutParams param = (RelativeLayout.LayoutParams) pager.getLayoutParams();
        int width = context.getResources().getDisplayMetrics().widthPixels;
        // Keeps a 320:110 aspect ratio against screen width: a screen 1080 px wide gives 1080 /
        // 320 × 110 = 371.25, truncated to 371 px.
        param.height = (int) ((float) width / (float) 320 * (float) 110);
        pager.setLayoutParams(param);
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int pageNum) {
                indicatorView.setCurrentPage(pageNum);
            }

            @Override
            public void onPageScrolled(int first, float second, int distances) {

            }

            @Override
            public void onPageScrollStateChanged(int status) {

            }
        });

        ModelFactory.createEventModel();
    }

    private void requestReceive(String discountId) {
        // The request runs on an IO thread and results arrive on the main thread, so listener
        // calls can touch views directly.
        ServiceRegistry.getInstance()
                .eventService
                .getCurationDiscountCode(Config.getOauthToken(), discountId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new DisposableSingleObserver<Response<WebApiCmdResponse<CurationResultDTO>>>() {
                    @Override
                    public void onError(Throwable e) {
                        // Failures that reach onError show only the exception message, with no
                        // status or code.
                        resultListener.showError(FlyTextUtils.withNetworkCode(e.getMessage(), null, null));
                    }

                    @Override
                    public void onSuccess(Response<WebApiCmdResponse<CurationResultDTO>> response) {
                        String errorMessage;
                        // An HTTP error or an empty body skips all body checks and shows the HTTP
                        // message with the HTTP code.
                        if (response.isSuccessful() && response.body() != null) {
                            if (!response.body().isResponseOK()) {
                                switch (response.body().getCode()) {
                                    case 1010:
                                        // Code 1010 with data: results 1 and 2 show specific
                                        // messages, 3 shows the network error with both codes, and
                                        // any other result shows nothing. onFinished follows in
                                        // every case, unlike on the login error path.
                                        if (response.body().isDataValid()) {
                                            switch (response.body().getData().getResultCode()) {
                                                case 1://領完了
                                                    resultListener.showError(context.getString(R.string.membercash_error_message_sellout));
                                                    break;
                                                case 2:
                                                    resultListener.showError(context.getString(R.string.membercash_error_message_receive));
                                                    break;
                                                case 3:
                                                    resultListener.showError(FlyTextUtils.withNetworkCode(context.getString(R.string.error_network_connect), response.code(), response.body().getCode()));
                                                    break;
                                                default:
                                            }
                                            resultListener.onFinished();
                                            return;
                                        } else {
                                            // Code 1010 without valid data falls back to the API
                                            // failure text, which gets both codes appended after
                                            // the switch.
                                            errorMessage = context.getString(R.string.membercash_apifailed);
                                        }
                                        break;
                                    case 2010:
                                        resultListener.onFinished();
                                        return;//帳號問題
                                    default:
                                        errorMessage = context.getString(R.string.error_network_connect);
                                        break;
                                }
                            } else if (response.body().isDataValid()) {
                                resultListener.onReceiveSuccess();
                                return;
                            } else {
                                errorMessage = context.getString(R.string.membercash_apifailed);
                            }
                            // Every branch of the body path that has not returned reaches here, so
                            // each message gets the HTTP code and the body code appended.
                            errorMessage = FlyTextUtils.withNetworkCode(errorMessage, response.code(), response.body().getCode());
                        } else {
                            errorMessage = FlyTextUtils.withNetworkCode(response.message(), response.code(), null);
                        }
                        resultListener.showError(errorMessage);
                    }
                });
    }

    public void setCurationDiscountData(List<CurationDiscountDTO> items) {
        // Null or empty input hides the pager and indicator instead of clearing the adapter.
        if (items != null && items.size() > 0) {
            setCurationDiscountViewVisibility(true);

            // The first call creates the adapter and wires the shared click listener; later calls
            // only swap the items, which rebuilds every page.
            if (adapter == null) {
                adapter = new CurationDiscountPagerAdapter(context, items);
                adapter.setClickListener(clickListener);
                pager.setAdapter(adapter);
            } else {
                adapter.setItems(items);
            }

            indicatorView.setIndicatorMargin(getResources().getDimensionPixelSize(R.dimen.space4));
            indicatorView.setPageResource(R.drawable.bg_pager_indicator_green);
            // Uses the same rounding up as the adapter's getCount, one page per pair, so 3 items
            // give 2 indicator pages; the two counts must stay in step.
            if (items.size() % 2 == 0) {
                indicatorView.setTotalPage(items.size() / 2);
            } else {
                indicatorView.setTotalPage(items.size() / 2 + 1);
            }

            // Syncs the indicator with the page the pager currently shows, which may be non-zero
            // after a refresh.
            indicatorView.setCurrentPage(pager.getCurrentItem());
        } else {
            setCurationDiscountViewVisibility(false);
        }
    }

    /**
     * Turns a status value into a yes or no for claiming: Soldout and Received show their messages
     * and block, while NotReceived and any unknown value, for which getStateWithValue gives null,
     * allow the request.
     */
    private boolean canReceive(int status) {
        CurationDiscountReceiveButton.CurationDiscountReceiveButtonstatus state = CurationDiscountReceiveButton.CurationDiscountReceiveButtonstatus.getStateWithValue(status);
        if (state != null) {
            switch (state){
                case Soldout:
                    resultListener.showError(context.getString(R.string.membercash_error_message_sellout));
                    return false;
                case Received:
                    resultListener.showError(context.getString(R.string.membercash_error_message_receive));
                    return false;
            }
        }
        return true;
    }

    public void setCurationDiscountResultListener(CurationDiscountListener resultListener) {
        this.resultListener = resultListener;
    }

    public void setCurationDiscountViewVisibility(boolean visible) {
        // Only the pager and indicator change visibility; this container itself is left as it is,
        // and GONE releases their layout space.
        if (pager != null && indicatorView != null) {
            int visibility;
            if (visible) {
                visibility = VISIBLE;
            } else {
                visibility = GONE;
            }
            pager.setVisibility(visibility);
            indicatorView.setVisibility(visibility);
        }
    }

    /**
     * Callbacks for claim outcomes: showError takes a message ready to display, onFinished ends a
     * flow with no message or after a 1010 result, and onReceiveSuccess reports a successful
     * claim.
     */
    public interface CurationDiscountListener {
        void showError(String errorMessage);

        void onFinished();

        void onReceiveSuccess();
    }
}
