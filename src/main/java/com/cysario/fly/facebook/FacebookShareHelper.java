/*
 * Drives a Facebook ShareDialog for a link, a photo or a local video and turns its result into
 * calls on the ShareCallback given at construction. The constructor ties the dialog to this
 * helper's own CallbackManager. For that reason the host activity must pass its onActivityResult
 * through this helper for any outcome to arrive. Each public share method delegates to a private
 * builder. The builder first checks canShow for its content type and only then builds the content
 * and shows the dialog.
 */
package com.cysario.fly.facebook;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;

import com.cysario.fly.app.utility.LogUtils;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;
import com.facebook.share.model.ShareVideo;
import com.facebook.share.model.ShareVideoContent;
import com.facebook.share.widget.ShareDialog;

public class FacebookShareHelper {
    private static final String TAG = "b";

    /**
     * Created per helper; dialog results reach it only through onActivityResult below.
     */
    CallbackManager callbackManager;
    ShareDialog shareDialog;

    /**
     * Stored from the constructor and may be null, so every dialog outcome checks it before
     * calling.
     */
    ShareCallback callback;

    public interface ShareCallback {
        void onSuccess2(String postId);
        void onCancel();
        void onError();
    }

    public FacebookShareHelper(Activity activity, final ShareCallback callback) {
        this.callback = callback;

        callbackManager = CallbackManager.Factory.create();
        shareDialog = new ShareDialog(activity);

        // Each dialog outcome maps to exactly one ShareCallback method. On success, the value of
        // shareinfo.getPostId() is passed on as the post id.
        shareDialog.registerCallback(callbackManager, new FacebookCallback<Sharer.Result>() {
            @Override
            public void onSuccess(Sharer.Result shareinfo) {
                LogUtils.logObject(TAG + " onSuccess result:" + shareinfo);
                if (null != FacebookShareHelper.this.callback) {
                    FacebookShareHelper.this.callback.onSuccess2(shareinfo.getPostId());
                }
            }

            @Override
            public void onCancel() {
                LogUtils.logObject(TAG + " onCancel");
                if (null != FacebookShareHelper.this.callback) {
                    FacebookShareHelper.this.callback.onCancel();
                }
            }

            @Override
            public void onError(FacebookException error) {
                LogUtils.logObject(TAG + " onError e:" + error);
                if (null != FacebookShareHelper.this.callback) {
                    FacebookShareHelper.this.callback.onError();
                }
            }
        });
    }

    /**
     * Must be called from the hosting activity's onActivityResult with the arguments unchanged, or
     * the registered FacebookCallback never runs.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    public void shareUrl(String title, String desc, String url) {
        doShareUrl(title, desc, url);
    }

    /**
     * The public share methods add nothing over their private counterparts and only delegate to
     * them.
     */
    public void shareImage(Bitmap bitmap) {
        doShareImage(bitmap);
    }

    public void shareVideo(Uri uri) {
        doShareVideo(uri);
    }

    private void doShareImage(Bitmap bitmap) {
        LogUtils.logObject(TAG + " doShareImg");
        // If the dialog cannot show photo content, nothing is displayed and no ShareCallback
        // method is called, so a caller waiting on the callback hears nothing.
        if (shareDialog.canShow(SharePhotoContent.class)) {
            SharePhoto photo = new SharePhoto.Builder()
                    .setBitmap(bitmap)
                    .build();
            SharePhotoContent content = new SharePhotoContent.Builder()
                    .addPhoto(photo)
                    .build();

            shareDialog.show(content);
        }
    }

    private void doShareUrl(String title, String desc, String url) {
        LogUtils.logObject(TAG + " doShareUrl title:" + title + ", desc:" + desc + ", url:" + url);
        // The title and description go into the link content as given, and url is parsed into the
        // content Uri. As with the other types, a false canShow result means no dialog and no
        // callback.
        if (shareDialog.canShow(ShareLinkContent.class)) {
            ShareLinkContent content = new ShareLinkContent.Builder()
                    .setContentTitle(title)
                    .setContentDescription(desc)
                    .setContentUrl(Uri.parse(url))
                    .build();

            shareDialog.show(content);
        }
    }

    private void doShareVideo(Uri uri) {
        LogUtils.logObject(TAG + " doShareVideo");
        if (shareDialog.canShow(ShareVideoContent.class)) {
            // The Uri is set as the video's local URL, so it should point to content on the
            // device.
            ShareVideo video = new ShareVideo.Builder().setLocalUrl(uri).build();
            ShareVideoContent content = new ShareVideoContent.Builder()
                    .setVideo(video)
                    .build();

            shareDialog.show(content);
        }
    }
}
