/*
 * Shows a full-screen popup of share targets that is built on first display and reused afterwards.
 * Callers chain setShareData, setOnShareClickListener and setAnchorView, then call showPopupWindow
 * or show3. Clicks on the share buttons go to the caller's listener. dismissAndShare closes the
 * popup and, when a title is set, prepares the share through ShareHelper2 and routes the given
 * view id to the matching target. The listener must be set before the first show, because the
 * buttons are bound only when the popup is built.
 */
package com.cysario.fly.event;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cysario.fly.utility.ShareHelper2;
import com.teldebex.e7plife.R;

public class ShareDialog2 {
    private Activity activity;
    private ShareHelper2 shareHelper;
    /**
     * Starts empty, and dismissAndShare skips sharing while it stays empty, so setShareData must
     * supply a non-empty title.
     */
    private String shareTitle = "";
    private String shareUrl;
    private boolean withImage;
    private View anchorView;
    private PopupWindow popupWindow;
    private View.OnClickListener shareClickListener;

    public ShareDialog2(Activity activity) {
        this.activity = activity;
        this.shareHelper = new ShareHelper2(activity);
    }

    /**
     * Prepares the share data on every call. An id that matches none of the buttons prepares the
     * data but sends nothing.
     */
    private void shareTo(int id) {
        shareHelper.prepareCurationShare(shareTitle, shareUrl, withImage);

        if (id == R.id.share_fb) {
            shareHelper.shareToFacebook(3);
        } else if (id == R.id.share_wechat) {
            shareHelper.shareToWechat();
        } else if (id == R.id.share_line) {
            shareHelper.shareToLine();
        } else if (id == R.id.share_mail) {
            shareHelper.shareByEmail();
        } else if (id == R.id.share_sms) {
            shareHelper.shareBySms();
        } else if (id == R.id.share_link) {
            shareHelper.copyToClipboard();
            // Only the clipboard target gives on-screen feedback.
            Toast.makeText(activity, activity.getString(R.string.copy_success), Toast.LENGTH_SHORT).show();
        }
    }

    private void bindShareButtons(View view) {
        view.findViewById(R.id.share_fb).setOnClickListener(shareClickListener);
        view.findViewById(R.id.share_line).setOnClickListener(shareClickListener);
        view.findViewById(R.id.share_wechat).setOnClickListener(shareClickListener);
        view.findViewById(R.id.share_sms).setOnClickListener(shareClickListener);
        view.findViewById(R.id.share_mail).setOnClickListener(shareClickListener);
        view.findViewById(R.id.share_link).setOnClickListener(shareClickListener);
    }

    public void dismissAndShare(int which) {
        // popupWindow is null until showPopupWindow has built it, so this must follow at least one
        // show.
        if (popupWindow.isShowing()) {
            popupWindow.dismiss();
        }

        if (!shareTitle.equals("")) {
            shareTo(which);
        }
    }

    // 設定分享資料
    public ShareDialog2 setShareData(String title, String url, boolean withImage) {
        shareTitle = title;
        shareUrl = url;
        this.withImage = withImage;

        return this;
    }

    // 設定分享方式選項按下的反應
    public ShareDialog2 setOnShareClickListener(View.OnClickListener listener) {
        shareClickListener = listener;
        return this;
    }

    public ShareDialog2 setAnchorView(View v) {
        anchorView = v;
        return this;
    }

    public void showPopupWindow() {
        // Without an anchor the popup is neither built nor shown.
        if (anchorView == null) return;

        // The popup is built once. Later calls reuse it, so a listener set afterwards is never
        // bound.
        if (popupWindow == null) {
            LayoutInflater inflater = activity.getLayoutInflater();

            RelativeLayout popView = (RelativeLayout) inflater.inflate(R.layout.product_share_popup_window, new LinearLayout(activity), false);
            ((TextView) popView.findViewById(R.id.share_pop_text_title)).setText("分享");
            ((TextView) popView.findViewById(R.id.share_pop_text_header)).setVisibility(View.GONE);
            ((TextView) popView.findViewById(R.id.share_pop_text_footer)).setVisibility(View.GONE);
            LinearLayout buttonArea = (LinearLayout) popView.findViewById(R.id.share_pop_button_area);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT
            );
            // The 75 margins are raw pixels, not dp.
            layoutParams.setMargins(0, 75, 0, 75);
            buttonArea.setLayoutParams(layoutParams);

            if (shareClickListener != null)
                bindShareButtons(popView);
            // Tapping the background around the buttons closes the popup.
            popView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    popupWindow.dismiss();
                }
            });

            popupWindow = new PopupWindow(popView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            // The background drawable, focusable and outside-touchable settings together let an
            // outside touch or the back key dismiss the popup.
            popupWindow.setBackgroundDrawable(new BitmapDrawable());
            popupWindow.setFocusable(true);
            popupWindow.setOutsideTouchable(true);
            popupWindow.setContentView(popView);
        }

        // Centred in the anchor view's window, not positioned relative to the anchor itself.
        popupWindow.showAtLocation(anchorView, Gravity.CENTER, 0, 0);
    }

    /**
     * Same as showPopupWindow.
     */
    public void show3() {
        showPopupWindow();
    }
}
