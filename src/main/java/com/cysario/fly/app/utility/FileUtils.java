/*
 * Holds three independent helpers: a size-capped HTTP download into a local file, a conversion of
 * an image URI to Base64 JPEG text, and UTF-8 form encoding of a string. Errors inside the
 * download are logged rather than thrown, and the partial file is deleted. The other two fall back
 * to null or the unencoded input on their caught exceptions.
 */
package com.cysario.fly.app.utility;

import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Base64;

import com.cysario.fly.app.FlyApp;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

public class FileUtils {
    /**
     * 下載檔案
     *
     * @param location (String) : 檔案位置
     * @param file     (File) : 檔案寫入路徑
     * @param limitMB  (int) : 檔案上限 單位: mb
     */
    public static void downloadFile(String location, File file, int limitMB) {
        InputStream inputStream = null;
        InputStream is = null;
        FileOutputStream fileOutputStream = null;
        BufferedOutputStream bos = null;
        // Starts true; a connect or read error, a non-200 response or passing the size limit
        // clears it, and the file is then deleted.
        boolean isComplete = true;
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(location).openConnection();
            conn.setConnectTimeout(5000);
            conn.setReadTimeout(30000);
            //設定最大下載限制
            long mDBytes = limitMB * 1024 * 1024;
            if (!file.exists())
                file.createNewFile();
            // FileOutputStream truncates an existing file, so any old content is replaced before
            // the response is checked.
            fileOutputStream = new FileOutputStream(file);
            bos = new BufferedOutputStream(fileOutputStream);
            byte[] data = new byte[2048];
            int total = 0;
            int count = 0;
            // Only status 200 is accepted. Any other code leaves an empty file, which is deleted
            // at the end.
            if (conn.getResponseCode() == 200) {
                inputStream = conn.getInputStream();
                is = new BufferedInputStream(inputStream);
                // The limit is checked after each chunk is written, so up to one 2048-byte buffer
                // past the limit reaches disk before the loop stops; the file is then deleted. A
                // limitMB of 0 fails any non-empty body.
                while ((total = is.read(data)) >= 0) {
                    bos.write(data, 0, total);
                    count += total;
                    if (count > mDBytes) {
                        isComplete = false;
                        LogUtils.logAndRecordError("下載檔案大小超出上限，取消下載");
                        break;
                    }
                }
            } else {
                isComplete = false;
            }
        } catch (Exception e) {
            isComplete = false;
            LogUtils.logException(e);
        }
        //close input and output stream
        if (is != null) {
            try {
                is.close();
            } catch (Exception e) {
                LogUtils.logException(e);
            }
        }
        if (inputStream != null) {
            try {
                inputStream.close();
            } catch (Exception e) {
                LogUtils.logException(e);
            }
        }
        // bos must close before fileOutputStream so its buffered bytes are flushed into the file.
        // Closing it also closes the wrapped stream, so the later close has no further effect.
        if (bos != null) {
            try {
                bos.close();
            } catch (Exception e) {
                LogUtils.logException(e);
            }
        }
        if (fileOutputStream != null) {
            try {
                fileOutputStream.close();
            } catch (Exception e) {
                LogUtils.logException(e);
            }
        }
        if (conn != null) {
            conn.disconnect();
        }
        // Deletion runs only after every stream is closed.
        if (!isComplete) {
            boolean deleteResult = file.delete();
            LogUtils.logAndRecordError("下載失敗，刪除檔案結果：" + deleteResult);
        }
    }

    /**
     * 轉換照片格式
     *
     * @param uri (Uri) : 轉換路徑
     */
    public static String uriToBase64(Uri uri) {
        String actual_image = null;
        try {
            // Decodes the full-size image. Only IOException is caught, which yields null; other
            // exceptions reach the caller.
            Bitmap bitmap = MediaStore.Images.Media.getBitmap(FlyApp.getInstance().getContentResolver(), uri);

            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);

            byte[] byte_arr = stream.toByteArray();
            // Encodes as JPEG at quality 100, then as Base64 with NO_WRAP so the string has no
            // line breaks.
            actual_image = Base64.encodeToString(byte_arr, Base64.NO_WRAP);
        } catch (IOException e) {
            e.printStackTrace();
        }

        return actual_image;
    }

    public static String urlEncode(String input) {
        try {
            // Uses form encoding, so spaces become '+'. If the charset is rejected, the input is
            // returned unencoded.
            return URLEncoder.encode(input, "utf8");
        } catch (UnsupportedEncodingException e) {
            LogUtils.logException(e);
            return input;
        }
    }
}
