/*
 * Fetches the captcha URL on a background thread, decodes the response stream into a bitmap inside
 * the handler, and sets that bitmap on the dialog's image view on the UI thread.
 */
package com.welvevik.coins.ui;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;

import com.welvevik.coins.net.HttpClientHolder;
import com.welvevik.coins.net.ResponseHandler;

import java.io.InputStream;

/**
 * Downloads the captcha image in the background and shows it in the dialog. A failed download
 * leaves the image empty.
 */
class CaptchaLoader extends AsyncTask<String, Void, Bitmap> {
    final CaptchaDialog dialog;

    CaptchaLoader(CaptchaDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    protected Bitmap doInBackground(String... urls) {
        ResponseHandler handler = new ResponseHandler() {
            @Override
            public void onStream(InputStream input, int size) {
                // decodeStream returns null for data it cannot decode.
                setData(BitmapFactory.decodeStream(input));
            }
        };
        try {
            // Only the first URL is used, and any failure is printed, leaving the handler's data
            // as it was.
            HttpClientHolder.getClient().executeGet(handler, urls[0], null, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return (Bitmap) handler.getData();
    }

    @Override
    protected void onPostExecute(Bitmap bitmap) {
        dialog.captchaImage.setImageBitmap(bitmap);
    }
}
