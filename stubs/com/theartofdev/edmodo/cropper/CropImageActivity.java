// Stand-in for Android-Image-Cropper (not served by any registry here): picks an image and crops it around its centre to the requested aspect ratio.
package com.theartofdev.edmodo.cropper;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class CropImageActivity extends Activity {
    private static final int PICK_IMAGE = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            // The library offers camera and gallery sources in a chooser, but this stub opens only
            // a content picker for images.
            startActivityForResult(new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), PICK_IMAGE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != RESULT_OK || data == null || data.getData() == null) {
            setResult(RESULT_CANCELED);
        } else {
            try {
                setResult(RESULT_OK, new Intent().setData(crop(data.getData())));
            } catch (IOException e) {
                setResult(CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE, new Intent().putExtra(CropImage.EXTRA_ERROR, e));
            }
        }
        finish();
    }

    private Uri crop(Uri source) throws IOException {
        Bitmap picture;
        try (InputStream in = getContentResolver().openInputStream(source)) {
            picture = BitmapFactory.decodeStream(in);
        }
        if (picture == null) {
            throw new IOException("Cannot read image " + source);
        }
        int w = picture.getWidth();
        int h = picture.getHeight();
        // without a requested ratio the picture keeps its own
        long ax = getIntent().getIntExtra(CropImage.EXTRA_ASPECT_X, w);
        long ay = getIntent().getIntExtra(CropImage.EXTRA_ASPECT_Y, h);
        int cw = w;
        int ch = h;
        if (w * ay > h * ax) {
            cw = (int) (h * ax / ay);
        } else {
            ch = (int) (w * ay / ax);
        }
        // The library lets the user move and resize the crop window, but here the cut is always
        // centred and as large as the ratio allows.
        Bitmap cropped = Bitmap.createBitmap(picture, (w - cw) / 2, (h - ch) / 2, cw, ch);
        File file = File.createTempFile("cropped", ".jpg", getCacheDir());
        try (OutputStream out = new FileOutputStream(file)) {
            cropped.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return Uri.fromFile(file);
    }
}
