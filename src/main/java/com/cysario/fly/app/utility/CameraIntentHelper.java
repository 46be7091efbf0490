/*
 * Builds intents to take a photo, pick an image and crop one. Capture and crop give the other app
 * a content URI to a new temp JPEG in the app's external pictures folder. Those two methods record
 * each output URI they create in static lists, so the URIs stay reachable after the helper
 * instance is gone.
 */
package com.cysario.fly.app.utility;

import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import androidx.core.content.FileProvider;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class CameraIntentHelper {
    private Context context;
    /**
     * Static and shared by all instances. Entries are appended in call order and are never removed
     * in this class.
     */
    public static List<Uri> capturedImageUris = new ArrayList<>();
    public static List<Uri> cropImageUris = new ArrayList<>();

    public CameraIntentHelper(Context context) {
        this.context = context;
    }
    private Uri createTempImageUri() throws IOException {
        // createTempFile inserts a generated part between prefix and suffix, so each call makes a
        // new empty file.
        File tempFile = File.createTempFile("JPEG_17_TEMP", ".jpg", context.getExternalFilesDir(Environment.DIRECTORY_PICTURES));
        return FileProvider.getUriForFile(context, "com.teldebex.e7plife.fileprovider", tempFile);
    }

    public Intent createCropIntent(Uri returnUri, int outputWidth, int outputHeight, int aspectX, int aspectY) throws IOException {
        Intent intent = new Intent("com.android.camera.action.CROP");

        intent.setDataAndType(returnUri, "image/*");
        intent.putExtra("crop", "true");

        // aspect ratio
        intent.putExtra("aspectX", aspectX);
        intent.putExtra("aspectY", aspectY);

        // output size
        intent.putExtra("outputX", outputWidth);
        intent.putExtra("outputY", outputHeight);

        // return-data=true returns a bitmap, false returns a uri
        intent.putExtra("return-data", false);

        // save output image in uri
        File tempFile = File.createTempFile("JPEG_17_CROP", ".jpg", context.getExternalFilesDir(Environment.DIRECTORY_PICTURES));
        Uri cropImageUri = FileProvider.getUriForFile(context, "com.teldebex.e7plife.fileprovider", tempFile);
        cropImageUris.add(cropImageUri);
        // The grant flags cover the intent's data and ClipData URIs, so putting the crop URI in
        // ClipData lets the cropping app write to the EXTRA_OUTPUT file.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        intent.setClipData(ClipData.newRawUri(cropImageUri.getPath(), cropImageUri));
        intent.putExtra(android.provider.MediaStore.EXTRA_OUTPUT, cropImageUri);
        return Intent.createChooser(intent, "選擇裁切軟體");
    }

    /**
     * No output file is needed; the picked image comes back in the result's data URI.
     */
    public Intent createPickIntent() {
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setType("image/*");
        return Intent.createChooser(intent, "選擇開啟軟體");
    }

    public Intent createCaptureIntent() throws IOException {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        Uri uri = createTempImageUri();
        // The URI is stored before the intent is even launched, so it is recorded even if the
        // capture is later cancelled.
        capturedImageUris.add(uri);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        return intent;
    }

}
