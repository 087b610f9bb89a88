/*
 * Shares a coin picture in the background. The bundled asset image is decoded, re-encoded as JPEG
 * into a cache file, labelled with the coin name and uploaded through WallPhotoUploader. The
 * fragment supplies the data and a progress dialog, which onPreExecute shows and onPostExecute
 * dismisses. doInBackground passes optional captcha sid and key strings to submitShare.
 * submitShare retries once after a cookie relogin, and on error code 14 it opens CaptchaDialog
 * with request code 2 instead of reporting a failure.
 */
package com.welvevik.coins.ui.catalog;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Environment;

import com.welvevik.coins.R;
import com.welvevik.coins.TheApp;
import com.welvevik.coins.api.ApiException;
import com.welvevik.coins.api.Session;
import com.welvevik.coins.api.SessionStore;
import com.welvevik.coins.api.WallPhotoUploader;
import com.welvevik.coins.ui.CaptchaDialog;
import com.welvevik.coins.util.CacheLocation;
import com.welvevik.coins.util.VkErrors;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

// Saves the coin image and posts it in the background, away from
// the UI thread.
class ShareImageTask extends AsyncTask<String, Void, Boolean> {
    /**
     * Supplies the asset image path, the coin name, the optional wanted mints and the
     * progress dialog. It is also the target of the captcha dialog result.
     */
    final CoinDetailsFragment fragment;

    ShareImageTask(final CoinDetailsFragment fragment) {
        this.fragment = fragment;
    }

    /**
     * Returns null on success, and also when the image cannot be decoded, in which case nothing is
     * uploaded. Otherwise it returns the uploader's ApiException, or one with code -999 when no
     * directory is available or any other exception occurs. The session is loaded before any
     * check, and its user id becomes the upload target.
     */
    private ApiException createShare(final String captchaSid, final String captchaKey) {
        ApiException error = null;

        Session session = SessionStore.loadSession();
        final File directory = this.createPath();
        FileOutputStream fostream;
        Bitmap image;
        if(directory == null) {
            error = new ApiException(-999);
        }
        else {
            fostream = null;
            final String outFile = this.createFile(directory);
            image = null;
            try {
                // The output stream is opened before decoding, so the share file is created or
                // truncated even if decoding then fails.
                fostream = new FileOutputStream(outFile);
                InputStream stream = null;
                try {
                    // imagePath is read as an asset path through the app's AssetManager; a decode
                    // failure is only printed and leaves image null.
                    stream = TheApp.getAppContext().getAssets().open(this.fragment.imagePath);
                    image = BitmapFactory.decodeStream(stream);
                }
                catch(Exception e) {
                    e.printStackTrace();
                }
                finally {
                    if(stream != null) {
                        try {
                            stream.close();
                        }
                        catch(IOException e) {
                        }
                    }
                }

                // without an image nothing is posted
                if(image != null) {
                    // Quality 90 on the 0 to 100 JPEG scale.
                    image.compress(Bitmap.CompressFormat.JPEG, 90, fostream);
                    String name;
                    // With wanted mints, the label format takes them as a second argument.
                    if(this.fragment.wantedMints != null) {
                        name = String.format(TheApp.getAppContext().getString(R.string.label_search_coin2), this.fragment.coinName, this.fragment.wantedMints);
                    }
                    else {
                        name = String.format(TheApp.getAppContext().getString(R.string.label_search_coin), this.fragment.coinName);
                    }
                    WallPhotoUploader uploader = new WallPhotoUploader(outFile, name, session.getUserId(), false);
                    // On the first attempt both captcha values are null.
                    uploader.setCaptcha(captchaSid, captchaKey);
                    uploader.upload(session);
                }
            }
            catch(ApiException e) {
                error = e;
            }
            catch(Exception e) {
                e.printStackTrace();
                error = new ApiException(-999);
            }
            finally {
                // Close failures are only printed and never change the returned error.
                if(fostream != null) {
                    try {
                        fostream.close();
                    }
                    catch(IOException e) {
                        e.printStackTrace();
                    }
                }
            }

        }
        return error;
    }

    /**
     * The name is fixed, so each share overwrites the previous image in the same directory.
     */
    private String createFile(final File directory) {
        return directory.toString() + "/share.jpg";
    }

    /**
     * Only a null external storage root yields null. Otherwise the cache directory File is
     * returned even when the media is not mounted, mkdirs fails or the directory is not writable.
     * The .nomedia marker is created only after the directory proves writable, and a failure to
     * create it is ignored.
     */
    private File createPath() {
        File directory = null;
        boolean result = false;
        File storagePath = Environment.getExternalStorageDirectory();

        if(storagePath != null) {
            String cachePath = CacheLocation.getCacheDir().toString();
            directory = new File(cachePath);
            if(Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
                if(directory != null) {
                    if(!directory.isDirectory()) {
                        result = directory.mkdirs();
                        if(result) {
                           result = directory.canWrite();
                        }

                    }
                    else {
                        result = directory.canWrite();
                    }

                    if(result) {
                        File file = new File(cachePath + "/" + ".nomedia");
                        try {
                            file.createNewFile();
                        }
                        catch(IOException e) {
                        }
                    }

                }
            }

        }

        return directory;
    }

    /**
     * Captcha values are used only when exactly two strings are passed; any other count sends
     * none.
     */
    protected Boolean submitShare(final String[] keys) {
        String captcha_sid = null, captcha_key = null;
        if(keys.length == 2) {
            captcha_sid = keys[0];
            captcha_key = keys[1];
        }

        ApiException error = this.createShare(captcha_sid, captcha_key);
        if(error != null) {
            // A relogin-type error triggers one cookie login and one more attempt. If that login
            // fails, the session is logged out and the first error is kept.
            if(VkErrors.needsRelogin(error.getErrorCode())) {
                if(VkLoginFragment.loginWithCookie()) {
                    error = this.createShare(captcha_sid, captcha_key);
                }
                else {
                    SessionStore.logout();
                }
            }
        }

        boolean result;
        // Traced: no error gives true; code 14 launches the captcha activity and gives true, so no
        // error message appears; any other code gives false.
        if(error == null || error.getErrorCode() != 14) {
            result = error == null;
        }
        else {
            Intent i = new Intent(TheApp.getAppContext(), CaptchaDialog.class);
            i.putExtra("com.go.food.captcha_sid", error.getError().getCaptchaSid());
            i.putExtra("com.go.food.captcha_url", error.getError().getCaptchaImg());
            this.fragment.startActivityForResult(i, 2);
            result = true;

        }

        return result;
    }

    // -------------------------------------------------------------------------

    protected void showResult(final Boolean result) {
        // False shows the generic unknown-error message; the progress dialog is dismissed in
        // either case, and any exception from dismissing is ignored.
        if(!result) {
            this.fragment.showMessage(TheApp.getAppContext().getString(R.string.label_unknown_error), 0);
        }

        try {
            this.fragment.progressDialog.dismiss();
        }
        catch(Exception e) {
        }

    }

    /**
     * params may be empty on a first share, or hold the captcha sid and key in that order.
     */
    @Override protected Boolean doInBackground(final String[] params) {
        return this.submitShare(params);
    }

    @Override protected void onPostExecute(final Boolean result) {
        this.showResult(result);
    }

    @Override protected void onPreExecute() {
        super.onPreExecute();
        this.fragment.progressDialog.show();
    }
}
