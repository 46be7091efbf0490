/*
 * Shows a share popup for a deal and shares it through the channel the user picks. Callers
 * configure it with the chained setters, then show4 builds the popup once and shows it centered on
 * the anchor, with the supplied click listener bound to all six channel buttons. onShareClicked
 * shares at once when a promo URL is stored; otherwise PromoUrlTask fetches one and shares to the
 * chosen channel when a bonus-feedback URL comes back. url is the state shared between the task
 * and shareTo.
 */
package com.cysario.fly.utility;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cysario.fly.app.network.NetRequest;
import com.cysario.fly.app.network.TypedResponseHandler;
import com.cysario.fly.app.utility.LogUtils;
import com.cysario.fly.app.utility.NetUtility;
import com.cysario.fly.deal.product.productcontent.model.ProductSimpleDetailDTO;
import com.cysario.fly.member.login.LoginActivity;
import com.cysario.fly.oldprojectcode.AlertDialogHelper;
import com.cysario.fly.session.MemberManager;
import com.google.gson.reflect.TypeToken;
import com.teldebex.e7plife.R;

public class ShareHelper {
    private ProgressDialog progressDialog;
    private AlertDialogHelper alertDialog;

    private String bid;
    private String productName;
    private String couponEventName;
    /**
     * Empty means no promo URL has been fetched yet; onShareClicked tests this to decide whether
     * to request one.
     */
    private String url = "";

    private View.OnClickListener clickListener;
    private Activity activity;
    private View anchorView;
    private ShareHelper2 sharer;
    private PopupWindow popupWindow;

    public ShareHelper(Activity context) {
        this.activity = context;
        this.sharer = new ShareHelper2(activity);
        // The alert message is set once here, so showErrorDialog always shows the network error
        // text.
        this.progressDialog = AlertDialogHelper.createProgressDialog(activity);
        this.alertDialog = new AlertDialogHelper(this.activity);
        this.alertDialog.setMessage(this.activity.getString(R.string.error_network_connect));
    }

    private void shareTo(int viewId) {
        // Called before every channel so the sharer uses the current url and names; an id matching
        // none of the six buttons prepares but shares nothing.
        sharer.prepareDealShare(url, productName, couponEventName);
        if (viewId == R.id.share_fb) {
            sharer.shareToFacebook(0);
        } else if (viewId == R.id.share_line) {
            sharer.shareToLine();
        } else if (viewId == R.id.share_wechat) {
            sharer.shareToWechat();
        } else if (viewId == R.id.share_mail) {
            sharer.shareByEmail();
        } else if (viewId == R.id.share_sms) {
            sharer.shareBySms();
        } else if (viewId == R.id.share_link) {
            sharer.copyToClipboard();
            Toast.makeText(activity, activity.getString(R.string.copy_success), Toast.LENGTH_SHORT).show();
        }
    }

    private void requestPromoUrl(int promoCode) {
        try {
            // Without a member ticket, login is opened instead and nothing is shared; the user
            // must pick a channel again after logging in.
            if (!MemberManager.getInstance().hasMemberTicket()) {
                Intent loginIntent = new Intent(activity, LoginActivity.class);
                activity.startActivity(loginIntent);
            } else {
                // 請求推廣網址
                PromoUrlTask task = new PromoUrlTask(
                        promoCode,
                        MemberManager.getInstance().getId(),
                        bid
                );
                // promoCode is the clicked view id; it travels through the task as shareType so
                // the same channel is shared once the URL arrives.
                task.execute();
            }

        } catch (Exception e) {
            // Any failure here is only logged; the user sees no dialog.
            LogUtils.logException(e);
        }
    }

    /**
     * Runs the promo URL request off the main thread and finishes the share on it; onPreExecute
     * shows the progress dialog and onPostExecute dismisses it.
     */
    private class PromoUrlTask extends AsyncTask<Void, Void, TypedResponseHandler<PromoUrlInfo>> {
        private String bid;
        private Integer userId;
        private int shareType;


        public PromoUrlTask(int shareType, int userId, String bid) {
            this.shareType = shareType;
            this.userId = userId;
            this.bid = bid;
        }

        @Override
        protected TypedResponseHandler<PromoUrlInfo> doInBackground(Void... params) {
            // Stays null when checkLogin fails or the request throws, and onPostExecute then shows
            // the error dialog.
            TypedResponseHandler<PromoUrlInfo> result = null;
            try {
                // 有登入才能呼叫取得回饋網址API
                if (MemberManager.getInstance().checkLogin()) {
                    NetRequest.NetRequestBuilder builder = new NetRequest.NetRequestBuilder();
                    builder.setPath("/api/PponDealService/GetDealPromoUrl");
                    builder.setUseCache(true);
                    builder.putParam("bid", bid);
                    // The member id is sent as the userName parameter, as its decimal string.
                    builder.putParam("userName", String.valueOf(userId));
                    NetRequest request = builder.build();
                    result = new TypedResponseHandler<PromoUrlInfo>(new TypeToken<PromoUrlInfo>() {
                    });
                    NetUtility.execute(request, result);
                }
            } catch (Exception e) {
                LogUtils.logException(e);
                return null;
            }
            return result;
        }

        @Override
        protected void onPostExecute(TypedResponseHandler<PromoUrlInfo> result) {
            super.onPostExecute(result);
            // Only code 1000 counts as success; any other code, or a null result, goes to the
            // error dialog.
            if (result != null && result.getCode() == 1000) {// 成功
                PromoUrlInfo promoUrlInfo = result.getData();
                // Only a bonus-feedback URL is stored and shared: a UrlType equal to
                // BonusFeedback's value sets url and shares to the clicked channel, and later
                // clicks reuse it without a request.
                if (promoUrlInfo.getUrlType().equals(UrlTypeEnum.BonusFeedback.getValue())) {// 回饋網址
                    url = promoUrlInfo.getUrl();
                    shareTo(shareType);
                } else if (promoUrlInfo.getUrlType().equals(UrlTypeEnum.OnlyShare.getValue())) {// 純分享網址
                    // A share-only URL is neither stored nor shared and shows no error, so url
                    // stays empty and the next click requests again.
                    MemberManager.getInstance().checkLogin();
                } else {// 沒取得網址
                    showErrorDialog();
                }
            } else {// 沒取得網址
                showErrorDialog();
            }
            // Runs after every branch so the progress dialog opened in onPreExecute is closed.
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (!progressDialog.isShowing()) {
                progressDialog.show();
            }
        }
    }

    private void bindShareButtons(View shareMain) {

        // bind share to facebook button
        shareMain.findViewById(R.id.share_fb).setOnClickListener(clickListener);

        // bind share to line button
        shareMain.findViewById(R.id.share_line).setOnClickListener(clickListener);

        // bind share to wechat button
        shareMain.findViewById(R.id.share_wechat).setOnClickListener(clickListener);

        // bind share by sms button
        shareMain.findViewById(R.id.share_sms).setOnClickListener(clickListener);

        // bind share by mail button
        shareMain.findViewById(R.id.share_mail).setOnClickListener(clickListener);

        // bind share by copy web link button
        shareMain.findViewById(R.id.share_link).setOnClickListener(clickListener);
    }

    /**
     * 建立分享的Popup window
     */
    private void showSharePopup() {
        // Without an anchor nothing is shown, so setAnchorView must be called before show4.
        if (anchorView != null) {
            // Built only on the first show and reused afterwards, so a listener set later does not
            // reach the buttons.
            if (popupWindow == null) {
                LayoutInflater factory = activity.getLayoutInflater();
                // The throwaway LinearLayout lets the root's layout params resolve without
                // attaching it.
                RelativeLayout shareMain = (RelativeLayout) factory.inflate(
                        R.layout.product_share_popup_window, new LinearLayout(activity), false);

                // Set title & text content of share popup window
                TextView mTitle = (TextView)shareMain.findViewById(R.id.share_pop_text_title);
                mTitle.setText(activity.getString(R.string.share_title));
                TextView mTextHeader = (TextView)shareMain.findViewById(R.id.share_pop_text_header);
                mTextHeader.setText(activity.getString(R.string.share_header));
                TextView mTextFooter = (TextView)shareMain.findViewById(R.id.share_pop_text_footer);
                mTextFooter.setText(activity.getString(R.string.share_footer));

                // Buttons of share to any social channel.
                if (clickListener != null) {bindShareButtons(shareMain);}

                // Close popup window when touch outside the window directly
                shareMain.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        popupWindow.dismiss();
                    }
                });

                // MATCH_PARENT in both directions makes the popup cover the screen, so a tap on
                // shareMain outside the buttons reaches its click listener and dismisses the
                // popup.
                popupWindow = new PopupWindow(shareMain, ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT);
                // A background drawable together with focusable and outside-touchable lets outside
                // touches and the back key dismiss the popup.
                popupWindow.setBackgroundDrawable(new BitmapDrawable());
                popupWindow.setFocusable(true);
                popupWindow.setOutsideTouchable(true);

                popupWindow.setContentView(shareMain);
            }
            popupWindow.showAtLocation(anchorView, Gravity.CENTER, 0, 0);
        }
    }

    private void showErrorDialog() {
        alertDialog.setCancelButton(activity.getString(R.string.ok));
        alertDialog.show();
    }

    public void onShareClicked(int viewId) {
        // popupWindow exists only after show4 has run with an anchor set, so this needs that call
        // first; an open popup is closed before sharing.
        if (popupWindow.isShowing()) {popupWindow.dismiss();}
        if (url.equals("")) {
            requestPromoUrl(viewId);
        } else {
            shareTo(viewId);
        }
    }

    /**
     * url is left as it is, so a URL already fetched is still used after the deal changes.
     */
    public ShareHelper setDeal(ProductSimpleDetailDTO model) {
        this.bid = model.getBid();
        this.productName = model.getProductName();
        this.couponEventName = model.getProductCouponEventName();
        return this;
    }

    public ShareHelper setShareInfo(String bid, String productName, String couponEventName) {
        this.bid = bid;
        this.productName = productName;
        this.couponEventName = couponEventName;
        return this;
    }

    public ShareHelper setClickListener(View.OnClickListener clickListener) {
        this.clickListener = clickListener;
        return this;
    }

    public ShareHelper setAnchorView(View anchorView) {
        this.anchorView = anchorView;
        return this;
    }

    public void show4() {
        showSharePopup();
    }
}
