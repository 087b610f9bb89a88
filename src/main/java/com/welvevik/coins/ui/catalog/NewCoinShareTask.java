/*
 * Runs a share off the UI thread. onPreExecute shows the owner's progress dialog, doInBackground
 * calls runTask, and onPostExecute shows an error toast when needed and dismisses the dialog.
 * runTask calls buildShareImage and handles relogin and captcha. buildShareImage reads imagePath,
 * serieName, serieNum, shareTitle and the kind flags from the owning CoinsFragment, so those
 * fields must be set before execute. It counts the series' coins from the provider to form the
 * caption and uploads the JPEG with the stored session.
 */
package com.welvevik.coins.ui.catalog;

import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Environment;
import android.preference.PreferenceManager;

import com.welvevik.coins.R;
import com.welvevik.coins.TheApp;
import com.welvevik.coins.api.ApiException;
import com.welvevik.coins.api.Session;
import com.welvevik.coins.api.SessionStore;
import com.welvevik.coins.api.TextHelper;
import com.welvevik.coins.api.WallPhotoUploader;
import com.welvevik.coins.util.CacheLocation;
import com.welvevik.coins.util.VkErrors;
import com.welvevik.coins.provider.CoinUris;
import com.welvevik.coins.ui.CaptchaDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Writes the fragment's coin image as share.jpg in the cache directory and posts it with a caption
 * of collected and total coins in the series. It takes either no arguments or a captcha sid and
 * key.
 */
class NewCoinShareTask extends AsyncTask<String, Void, Boolean> {

        /**
         * The fragment whose fields feed the caption and whose dialog, messages and activity
         * results this task uses.
         */
        final CoinsFragment owner;

        NewCoinShareTask(CoinsFragment owner) {
            this.owner = owner;
        }

        /**
         * Returns null on success, the API error as thrown, or an error with code -999 for local
         * failures.
         */
        private ApiException buildShareImage(String captchaSid, String captchaKey) {
            // External storage only decides whether a cache path is built; the file itself goes
            // into CacheLocation's directory.
            File directory = Environment.getExternalStorageDirectory();
            Session session = SessionStore.loadSession();
            File dirFile = null;
            // dirFile is null only when there is no external storage directory. An unmounted or
            // unwritable directory still gets a write attempt below.
            if (directory != null) {
                String path = CacheLocation.getCacheDir().toString();
                dirFile = new File(path);
                String state = Environment.getExternalStorageState();
                boolean canWrite = false;
                if (Environment.MEDIA_MOUNTED.equals(state) && dirFile != null) {
                    if (!dirFile.isDirectory()) {
                        // mkdirs must succeed before canWrite is checked. canWrite only decides
                        // whether .nomedia is created.
                        canWrite = dirFile.mkdirs() && dirFile.canWrite();
                    } else {
                        canWrite = dirFile.canWrite();
                    }

                    if (canWrite) {
                        // .nomedia keeps the media scanner from listing cached images. Failure to
                        // create it is ignored.
                        File nomediaFile = new File(path + "/.nomedia");
                        try {
                            nomediaFile.createNewFile();
                        } catch (IOException ignored) {
                        }
                    }
                }
            }

            ApiException result = null;
            if (dirFile == null) {
                result = new ApiException(-999);
            } else {
                // The file name is fixed, so each share overwrites the previous share.jpg.
                String fname = dirFile.toString() + "/share.jpg";
                FileOutputStream outs = null;
                try {
                    // Opening the stream creates or truncates the file; a failure here ends as
                    // -999 through the generic catch.
                    outs = new FileOutputStream(fname);

                    InputStream is = null;
                    Bitmap bmp = null;
                    try {
                        is = TheApp.getAppContext().getAssets().open(owner.imagePath);
                        bmp = BitmapFactory.decodeStream(is);
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        if (is != null) {
                            try {
                                is.close();
                            } catch (IOException ioe) {
                            }
                        }
                    }

                    // When the asset can't be decoded, nothing is posted and the method still
                    // returns null.
                    if (bmp != null) {
                        // Quality 90. outs stays open through the upload and is closed only in the
                        // outer finally.
                        bmp.compress(Bitmap.CompressFormat.JPEG, 90, outs);
                        int countMax = 0, countCurrent = 0;

                        String title = owner.serieName;

                        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(TheApp.getAppContext());
                        // Same key and default as CoinsFragment's useMd, read again here because
                        // the task runs on its own thread.
                        boolean useMmd = sp.getBoolean("com.welvevik.coins.ui.PREF_USE_MD", true);

                        Cursor c = null;
                        try {
                            // Counts every coin of the series, regardless of the filter the list
                            // currently shows.
                            c = TheApp.getAppContext().getContentResolver().query(CoinUris.coinsUri, new String[]
                                    {
                                            "serie",
                                            "has_common",
                                            "has_mmd",
                                            "has_spmd",
                                            "spmd",
                                            "mmd",
                                    }, "serie=?", new String[]{String.valueOf(owner.serieNum)}, null);

                            // A null or empty cursor leaves both counts at 0, and the caption then
                            // reports 0 of 0.
                            if (c != null && c.moveToFirst()) {
                                do {
                                    int spmd = c.getInt(c.getColumnIndex("spmd"));
                                    boolean hspmd = spmd > 0;
                                    int mmd = c.getInt(c.getColumnIndex("mmd"));
                                    boolean hmmd = mmd > 0;
                                    boolean hasSpmd = c.getInt(c.getColumnIndex("has_spmd")) > 0;
                                    boolean hasMmd = c.getInt(c.getColumnIndex("has_mmd")) > 0;
                                    boolean hasCommon = c.getInt(c.getColumnIndex("has_common")) > 0;

                                    // Each coin adds one to the total, or two when it has both
                                    // variants, useMmd is on and no common coin is held. Example:
                                    // with useMmd on, a coin with both variants and only spmd held
                                    // adds 2 to max and 1 to current.
                                    ++countMax;
                                    // add 1 to max if we need to have both
                                    if (useMmd && hspmd && hmmd && !hasCommon) {
                                        ++countMax;
                                    }
                                    // A held common coin adds 1 to current and stops the extra max
                                    // increment, so such a coin counts 1 of 1 even when it has
                                    // both variants.
                                    if (hasCommon) {
                                        ++countCurrent;
                                    } else {
                                        // Example with useMmd off: a coin with spmd>0 and mmd>0
                                        // and has_spmd set adds 1 to max and 0 to current, because
                                        // each variant counts only when the other is absent.
                                        if (hspmd && hasSpmd && (useMmd || !hmmd)) {
                                            ++countCurrent;
                                        }
                                        if (hmmd && hasMmd && (useMmd || !hspmd)) {
                                            ++countCurrent;
                                        }
                                    }
                                } while (c.moveToNext());
                            }
                        } finally {
                            TextHelper.closeQuietly(c);
                        }

                        // The title is extended only for series numbers 7 to 14, when shareTitle
                        // is set and the owner holds no common coin.
                        if (owner.serieNum > 6 && owner.serieNum < 15 && owner.shareTitle != null && !owner.hasCommon) {
                            title = title + " - " + owner.shareTitle;

                            String spmd = TheApp.getAppContext().getString(R.string.spmd);
                            String mmd = TheApp.getAppContext().getString(R.string.mmd);
                            // Example: with both flags set, "S - T" becomes "S - T (a,b)", where a
                            // and b are the spmd and mmd strings. With neither flag set, nothing
                            // is appended.
                            if (owner.hasMmd && owner.hasSpmd) {
                                title += " (" + spmd + "," + mmd + ")";
                            } else if (owner.hasMmd) {
                                title += " (" + mmd + ")";
                            } else if (owner.hasSpmd) {
                                title += " (" + spmd + ")";
                            }
                        }

                        // The format string takes the title, the current count and the maximum, in
                        // that order.
                        String text = String.format(TheApp.getAppContext().getString(R.string.label_new_coin_added),
                                title,
                                countCurrent, countMax
                        );

                        // A null session throws here and ends as -999 through the generic catch.
                        WallPhotoUploader wpu = new WallPhotoUploader(fname, text, session.getUserId(), false);
                        wpu.setCaptcha(captchaSid, captchaKey);
                        // upload may throw ApiException, which becomes this method's result so
                        // runTask can react to its code.
                        wpu.upload(session);
                    }

                } catch (ApiException e) {
                    // API errors keep their code so runTask can detect the relogin and captcha
                    // cases.
                    result = e;
                } catch (Exception e) {
                    e.printStackTrace();
                    // Any other failure, such as an I/O error, collapses to -999, which is neither
                    // a captcha nor, unless VkErrors says so, a relogin case.
                    result = new ApiException(-999);
                } finally {
                    if (outs != null) {
                        try {
                            // Reached in every path where the stream was opened, after the upload
                            // has finished or failed.
                            outs.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }

            return result;
        }

        /**
         * Exactly two arguments are read as captcha sid and key. Any other count sends no captcha.
         */
        protected Boolean runTask(final String... args) {
            String captchaSid = null;
            String captchaKey = null;

            if (args.length == 2) {
                captchaSid = args[0];
                captchaKey = args[1];
            }

            ApiException err = buildShareImage(captchaSid, captchaKey);
            // relogin with the cookie and retry once, otherwise drop the session
            if (err != null && VkErrors.needsRelogin(err.getErrorCode())) {
                // loginWithCookie runs on this background thread. When it fails the session is
                // dropped, so the next share goes through login first.
                if (VkLoginFragment.loginWithCookie()) {
                    // The retry sends the same captcha values, and its error replaces the first.
                    err = buildShareImage(captchaSid, captchaKey);
                } else {
                    // After logout err keeps its relogin code, so unless that code is 14 the
                    // result is a failure.
                    SessionStore.logout();
                }
            }

            boolean ok = err == null;
            // Code 14 opens the captcha dialog with request code 2 and counts as success, so no
            // error message appears.
            if (err != null && err.getErrorCode() == 14) {
                Intent intent = new Intent(TheApp.getAppContext(), CaptchaDialog.class);
                // The sid and image URL go to CaptchaDialog. Its OK result returns to
                // CoinsFragment.onActivityResult with code 2, which starts a new task with the sid
                // and key.
                intent.putExtra("com.go.food.captcha_sid", err.getError().getCaptchaSid());
                intent.putExtra("com.go.food.captcha_url", err.getError().getCaptchaImg());

                owner.startActivityForResult(intent, 2);
                ok = true;
            }

            return ok;
        }

        /**
         * Runs on the UI thread. A failing dismiss is swallowed so a dialog that is already gone
         * can't crash the task.
         */
        protected void showResult(final Boolean result) {
            // result is false only when an error remained that was not code 14. Duration 0 is a
            // short toast.
            if (!result) {
                owner.showMessage(TheApp.getAppContext().getString(R.string.label_unknown_error), 0);
            }

            try {
                owner.progressDialog.dismiss();
            } catch (Exception e) {
            }
        }

        @Override
        protected Boolean doInBackground(String... params) {
            // params is empty for a plain execute() and holds the sid and key after a captcha.
            return runTask(params);
        }

        @Override
        protected void onPostExecute(Boolean result) {
            showResult(result);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Shown on the UI thread before doInBackground starts; showResult hides it.
            owner.progressDialog.show();
        }
    }
