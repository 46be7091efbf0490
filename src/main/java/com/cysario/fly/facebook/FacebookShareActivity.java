/*
 * Shows the Facebook share dialog for one item passed in the launching intent, then closes when
 * the dialog reports any outcome. The nested data classes are Serializable so they can travel as
 * intent extras. The two that hold a Bitmap or a Uri mark that field transient and write it by
 * hand. onCreate builds a FacebookShareHelper, reads the first matching extra and starts the
 * share. onActivityResult passes the dialog result back to that helper, so its callback can finish
 * the activity.
 */
package com.cysario.fly.facebook;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;

import com.cysario.fly.app.utility.LogUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

public class FacebookShareActivity extends Activity {
    /**
     * A plain link payload whose three strings are serialized by default.
     */
    public static class ShareUrlData implements Serializable {
        public String Title;
        public String Desc;
        public String Url;
    }

    public static class ShareImageData implements Serializable {
        public transient Bitmap Image;

        /**
         * The bytes follow the default fields, so readObject must read them in the same order. A
         * null Image is written as a null array and read back as null.
         */
        private void writeObject(ObjectOutputStream out) throws IOException {
            out.defaultWriteObject();
            byte[] bytes = null;
            if (null != Image) {
                ByteArrayOutputStream bos = new ByteArrayOutputStream();
                // PNG is lossless, so the quality argument of 100 does not change the output.
                Image.compress(Bitmap.CompressFormat.PNG, 100, bos);
                bytes = bos.toByteArray();
            }
            out.writeObject(bytes);
        }

        private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
            in.defaultReadObject();
            byte[] bytes = (byte[]) in.readObject();
            Image = null == bytes ? null : BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        }
    }

    public static class ShareVideoData implements Serializable {
        public transient Uri uri;

        private void writeObject(ObjectOutputStream out) throws IOException {
            out.defaultWriteObject();
            // The Uri is stored as its string form and parsed back on read; null stays null in
            // both directions.
            out.writeObject(null == uri ? null : uri.toString());
        }

        private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
            in.defaultReadObject();
            String s = (String) in.readObject();
            uri = null == s ? null : Uri.parse(s);
        }
    }

    private FacebookShareHelper shareHelper;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (null != shareHelper) {
            // Without this forwarding the helper's CallbackManager never sees the dialog result,
            // and finish is never called.
            shareHelper.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        shareHelper = new FacebookShareHelper(this, new FacebookShareHelper.ShareCallback() {
            @Override
            public void onSuccess2(String postId) {
                LogUtils.logObject("FacebookShareActivity shareFB onSuccess postId:" + postId);
                finish();
            }

            @Override
            public void onCancel() {
                LogUtils.logObject("FacebookShareActivity shareFB onCancel");
                finish();
            }

            @Override
            public void onError() {
                LogUtils.logObject("FacebookShareActivity shareFB onError");
                finish();
            }
        });

        // Keys are checked in the order url, image, video, so only the first one present is
        // shared. With no extras, no known key or null data, no share starts and nothing here
        // calls finish.
        if (null != getIntent() && null != getIntent().getExtras()) {
            Bundle b = getIntent().getExtras();
            if (b.containsKey("extra_share_url")) {
                ShareUrlData data = (ShareUrlData) b.getSerializable("extra_share_url");
                if (null != data) {
                    shareHelper.shareUrl(data.Title, data.Desc, data.Url);
                }
            } else if (b.containsKey("extra_share_img")) {
                ShareImageData data = (ShareImageData) b.getSerializable("extra_share_img");
                if (null != data) {
                    shareHelper.shareImage(data.Image);
                }
            } else if (b.containsKey("extra_share_video")) {
                ShareVideoData data = (ShareVideoData) b.getSerializable("extra_share_video");
                if (null != data) {
                    shareHelper.shareVideo(data.uri);
                }
            }
        }
    }
}
