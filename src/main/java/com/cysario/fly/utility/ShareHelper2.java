/*
 * Holds the title, message, subject, detail and URL for one share and sends them through the
 * clipboard, Facebook, Line, email, SMS or WeChat. A caller first runs one of the three prepare
 * methods, which overwrite the shared text fields, and then calls any of the share methods, each
 * of which reads its own subset of those fields. Until a prepare method has run, every field is
 * null. The Facebook, Line, email and SMS paths show a long toast when no app can take the intent,
 * and the WeChat path falls back to a dialog that opens the app's store page.
 */
package com.cysario.fly.utility;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import com.cysario.fly.app.utility.ShareIntents;
import com.cysario.fly.facebook.FacebookShareActivity;
import com.cysario.fly.oldprojectcode.AlertDialogHelper;
import com.teldebex.e7plife.R;

public class ShareHelper2 {
    private String shareUrl;
    private String shareMessage;
    private String shareTitle;
    /**
     * Read only by shareByEmail as the mail text.
     */
    private String shareBody;
    /**
     * Read only by shareToLine.
     */
    private String shareLineText;
    /**
     * Used by Facebook share variants 1 and 3 and never by email, which takes shareTitle as its
     * subject.
     */
    private String shareSubject;
    /**
     * Sent as the WeChat message description; it is empty after prepareCurationShare.
     */
    private String shareDetail;
    private Activity activity;
    private AlertDialogHelper dialog;
    /**
     * Reused by the Facebook, email and SMS methods, each of which replaces it.
     */
    private Intent intent = null;
    /**
     * Recreated on every shareToWechat call, so no registration carries over between shares.
     */
    private IWXAPI wxApi;

    public ShareHelper2(Activity activity) {
        this.activity = activity;
    }

    /**
     * Shown when WeChat registration or sending fails; its positive button opens the app's store
     * listing through an ACTION_VIEW intent, and the cancel button only closes the dialog.
     */
    private void showWechatMissingDialog() {
        dialog = new AlertDialogHelper(activity);
        dialog.setMessage(activity.getString(R.string.share_wechat_fail));
        dialog.setPositiveButtonWithCancel(activity.getString(R.string.go_google_play),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog,
                                        int which) {
                        String url = "https://play.google.com/store/apps/details?id=com.tencent.mm&hl=zh_TW";
                        Uri uri = Uri.parse(url);
                        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                        activity.startActivity(intent);
                    }
                });

        dialog.show();
    }

    /**
     * The lint suppression is needed because the newer ClipboardManager and ClipData APIs are
     * used, but only inside the SDK-level guard below; only shareUrl is copied, never the message
     * text.
     */
    @SuppressLint("NewApi")
    public void copyToClipboard() {
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.HONEYCOMB) {
            android.text.ClipboardManager clipboard = (android.text.ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
            clipboard.setText(shareUrl);
        } else {
            android.content.ClipboardManager clipboard = (android.content.ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
            android.content.ClipData clip = android.content.ClipData.newPlainText("", shareUrl);
            clipboard.setPrimaryClip(clip);
        }
    }

    /**
     * The title gets one of two suffixes depending on isSold. The URL reaches the message as ":" +
     * url, so for url "u" and title "T" the message template receives "T" plus the suffix, and
     * ":u". Message, body and Line text all share that one string.
     */
    public void prepareCurationShare(String url, String title, boolean isSold) {
        if (isSold) {
            this.shareTitle = title + activity.getString(R.string.temp_curation_share_with_discount);
        } else {
            this.shareTitle = title + activity.getString(R.string.temp_curation_share_without_discount);
        }
        this.shareDetail = "";

        // Formats the message template with two empty arguments, so the subject holds only the
        // template's fixed text.
        this.shareSubject = activity.getString(R.string.temp_curation_share_message, "", "");
        String shareMsg = activity.getString(R.string.temp_curation_share_message, shareTitle, ":"
                + url);

        this.shareMessage = shareMsg;
        this.shareBody = shareMsg;
        this.shareLineText = shareMsg;
        this.shareUrl = url;
    }

    /**
     * The parameter shareTitle hides the field; the field is set first, so this.shareTitle and the
     * parameter carry the same value into both templates.
     */
    public void prepareDealShare(String url, String shareTitle, String shareDetail) {
        this.shareTitle = shareTitle;
        this.shareDetail = shareDetail;
        this.shareSubject = activity.getString(R.string.temp_deal_share_subject, shareTitle);
        this.shareMessage = activity.getString(R.string.temp_deal_share_message, this.shareTitle,
                shareDetail, url);
        this.shareBody = activity.getString(R.string.temp_deal_share_message, this.shareTitle, shareDetail,
                url);
        this.shareLineText = shareMessage;
        this.shareUrl = url;
    }

    /**
     * The title is built from the card title and discount, while shareDetail keeps the raw card
     * title for use as the WeChat description; the subject is a fixed string with no arguments.
     */
    public void prepareRfcardShare(String url, String rfctitle, String rfcdiscount) {
        this.shareTitle = activity.getString(R.string.temp_rfcard_share_title, rfctitle,
                rfcdiscount);
        this.shareDetail = rfctitle;
        this.shareSubject = activity.getString(R.string.temp_rfcard_share_subject);
        this.shareMessage = activity.getString(R.string.temp_rfcard_share_message, rfctitle,
                rfcdiscount, url);
        this.shareBody = activity.getString(R.string.temp_rfcard_share_message, rfctitle,
                rfcdiscount, url);
        this.shareLineText = shareMessage;
        this.shareUrl = url;
    }

    /**
     * The index chooses which fields fill the post: 0 and 2 give the same result, 1 swaps in the
     * subject and a fixed promo URL, 3 uses the subject as the description, and any other value
     * ignores the prepared fields and sends fixed download text with the promo URL.
     */
    public void shareToFacebook(int index) {
        FacebookShareActivity.ShareUrlData postData = new FacebookShareActivity.ShareUrlData();
        switch (index) {
            case 0:
                postData.Title = this.shareTitle;
                postData.Desc = this.shareMessage;
                postData.Url = this.shareUrl;
                break;

            case 1:
                postData.Title = this.shareSubject;
                postData.Desc = this.shareMessage;
                postData.Url = "http://www.dealshop.example/ppon/promo.aspx?cn=app";
                break;

            case 2:
                postData.Title = this.shareTitle;
                postData.Desc = this.shareMessage;
                postData.Url = this.shareUrl;
                break;

            case 3:
                postData.Title = this.shareTitle;
                postData.Desc = this.shareSubject;
                postData.Url = this.shareUrl;
                break;

            default:
                postData.Title = "Download DealShop App";
                postData.Desc = "Download DealShop App";
                postData.Url = "http://www.dealshop.example/ppon/promo.aspx?cn=app";
                break;
        }

        // The filled ShareUrlData travels to FacebookShareActivity under the "extra_share_url"
        // key.
        intent = new Intent(activity, FacebookShareActivity.class);
        intent.putExtra("extra_share_url", postData);
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(activity, "此裝置不支援FB分享, 請透過其他方式分享", Toast.LENGTH_LONG).show();
        }
    }

    public void shareToLine() {
        try {
            // The helper may return null, and then nothing is started and no toast appears.
            Intent intent = ShareIntents.createLineShareIntent(this.shareLineText);
            if (intent != null)
                activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(activity, "此裝置不支援Line傳送, 請透過其他方式分享", Toast.LENGTH_LONG).show();
        }
    }

    public void shareByEmail() {
        intent = new Intent(Intent.ACTION_SEND);
        intent.putExtra(Intent.EXTRA_SUBJECT, shareTitle);
        intent.putExtra(Intent.EXTRA_TEXT, shareBody);
        // The message/rfc822 type limits the chooser to apps that accept mail, and createChooser
        // shows the picker even when only one such app exists.
        intent.setType("message/rfc822");
        try {
            activity.startActivity(Intent.createChooser(intent, "請選擇欲寄送的應用程式"));
        } catch (ActivityNotFoundException e) {
            Toast.makeText(activity, "此裝置不支援郵件傳送, 請透過其他方式分享", Toast.LENGTH_LONG).show();
        }
    }

    public void shareBySms() {
        // An "smsto:" URI with no number lets the user pick the recipient in the SMS app; the text
        // goes in the "sms_body" extra.
        intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:"));
        intent.putExtra("sms_body", this.shareMessage);
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(activity, "此裝置不支援簡訊傳送, 請透過其他方式分享", Toast.LENGTH_LONG).show();
        }
    }

    public void shareToWechat() {
        // The final true asks the SDK to check the app signature. registerApp must succeed before
        // sendReq is tried, and a false result from either call drops through to the store dialog.
        wxApi = WXAPIFactory.createWXAPI(activity, "YOUR_WECHAT_APP_ID", true);
        if (wxApi.registerApp("YOUR_WECHAT_APP_ID")) {
            WXWebpageObject webpage = new WXWebpageObject();
            webpage.webpageUrl = shareUrl;
            WXMediaMessage msg = new WXMediaMessage(webpage);
            msg.title = shareTitle;
            msg.description = shareDetail;

            SendMessageToWX.Req req = new SendMessageToWX.Req();
            // A time-based transaction string tags the request so that a response can be matched
            // back to it.
            req.transaction = String.valueOf(System.currentTimeMillis());
            req.message = msg;

            if (wxApi.sendReq(req)) {
                return;
            }
        }

        showWechatMissingDialog();
    }

}
