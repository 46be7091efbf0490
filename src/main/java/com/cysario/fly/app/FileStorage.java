/*
 * Reads and writes small text files in the app's private storage through FlyApp's context,
 * swallowing I/O failures so callers get a string or a silent no-op rather than an exception. A
 * missing file reads back as an empty string; other errors are logged and recorded, and whatever
 * was read so far is returned.
 */
package com.cysario.fly.app;

import android.content.Context;

import com.cysario.fly.app.utility.LogUtils;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStreamReader;

public class FileStorage {
    public static String readFile(String path) {
        StringBuilder sb = new StringBuilder();

        FileInputStream fis = null;
        BufferedReader reader = null;
        try {
            fis = FlyApp.getInstance().openFileInput(path);
            reader = new BufferedReader(new InputStreamReader(fis));
            String line;
            while ((line = reader.readLine()) != null) {
                // Line breaks are dropped: a file holding "ab\ncd" comes back as "abcd", so
                // multi-line content does not round-trip through writeFile.
                sb.append(line);
            }
            fis.close();
        } catch (FileNotFoundException e){
        } catch (Exception e) {
            LogUtils.logAndRecordMessage("read file[" + path + "]");
            LogUtils.logException(e);
        }

        if (reader != null) {
            try{
                reader.close();
            } catch (Exception e) {
                LogUtils.logException(e);
            }
        }

        if (fis != null) {
            try {
                fis.close();
            } catch (Exception e) {
                LogUtils.logException(e);
            }
        }

        return sb.toString();
    }

    public static void writeFile(String path, String text) {
        FileOutputStream fos = null;
        if (path == null || text == null) {
            return;
        }

        try {
            // MODE_PRIVATE replaces any existing file of that name, and getBytes() encodes with
            // the platform default charset, matching the default-charset reader in readFile.
            fos = FlyApp.getInstance().openFileOutput(path, Context.MODE_PRIVATE);
            fos.write(text.getBytes());
        } catch (Exception e) {
            LogUtils.logAndRecordMessage("write file[" + path + "]");
            LogUtils.logException(e);
        }

        if (fos != null) {
            try {
                fos.close();
            } catch (Exception e) {
                LogUtils.logException(e);
            }
        }
    }
}
