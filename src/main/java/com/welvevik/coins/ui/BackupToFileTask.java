/*
 * Writes the ownership flags of every coin row to a semicolon-separated text file, one line per
 * coin in the order id;has_spmd;has_mmd;has_common, which DropboxRestoreTask parses back. Before
 * writing it makes sure the external cache dir exists and drops a .nomedia file in it. The
 * activity's progress dialog is shown in onPreExecute and dismissed in onPostExecute. On success,
 * an unnamed backup reports the fixed data path in a toast, while a named one is passed to
 * UploadTask for the Dropbox root.
 */
package com.welvevik.coins.ui;

import android.content.ContentResolver;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Environment;
import android.widget.Toast;

import com.welvevik.coins.R;
import com.welvevik.coins.TheApp;
import com.welvevik.coins.api.TextHelper;
import com.welvevik.coins.provider.CoinUris;
import com.welvevik.coins.upload.UploadTask;
import com.welvevik.coins.util.CacheLocation;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

class BackupToFileTask extends AsyncTask<Void, Object, Boolean> {
    /**
     * Supplies the shared progress dialog and the Dropbox API used for upload.
     */
    final PreferencesActivity activity;

    /**
     * Null selects the fixed local backup path; otherwise a name inside the cache dir.
     */
    private String fileName;
    /**
     * Set on the worker thread and read back in showBackupResult to find the file to upload.
     */
    private String savedPath;

    public BackupToFileTask(PreferencesActivity preferencesActivity, String file_name) {
        this.activity = preferencesActivity;

        fileName = file_name;
    }

    protected Boolean writeBackup(Void... arg0) {
        File tempCacheDir = null;
        // tempCacheDir stays null only when there is no external storage directory. An unmounted
        // card or uncreatable dir still leaves it set, and the FileWriter below then fails and
        // returns false.
        if (Environment.getExternalStorageDirectory() != null) {
            String path = CacheLocation.getCacheDir().toString();

            tempCacheDir = new File(path);
            // In the nested ternary, an existing dir needs canWrite, a missing one must first be
            // created by mkdirs, and otherwise the result is false.
            if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())
                    && tempCacheDir != null && (tempCacheDir.isDirectory() ? tempCacheDir.canWrite() : tempCacheDir.mkdirs() ? tempCacheDir.canWrite() : false)) {
                // create ".nomedia" file
                File nomediaFile = new File(path + "/.nomedia");
                try {
                    // Returns false without error if the file already exists; any IOException is
                    // ignored because the marker is optional.
                    nomediaFile.createNewFile();
                } catch (IOException e1) {
                    // ignore
                }
            }
        }
        if (tempCacheDir == null) {
            return false;
        }

        // With no name, the backup goes to the fixed path that LocalRestorePreferenceListener
        // restores from. With a name, it goes to the cache dir for upload.
        if (fileName == null) {
            savedPath = PreferencesActivity.dataFilePath;
        } else {
            savedPath = CacheLocation.getCacheDir() + "/" + fileName;
        }

        BufferedWriter writer = null;
        Cursor cursor = null;
        try {
            // FileWriter truncates an existing file, so each backup replaces the previous one.
            writer = new BufferedWriter(new FileWriter(savedPath));

            // Column order here must match the field order DropboxRestoreTask parses.
            String[] projection = new String[] {
                    "_id", "has_spmd", "has_mmd", "has_common"
            };

            ContentResolver cr = TheApp.getAppContext().getContentResolver();
            cursor = cr.query(CoinUris.coinsUri, projection, null, null, null);
            // A null or empty cursor leaves an empty file and still returns true.
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    StringBuilder b = new StringBuilder();
                    do {
                        b.setLength(0);

                        int id = cursor.getInt(cursor.getColumnIndex("_id"));
                        int has_spmd = cursor.getInt(cursor.getColumnIndex("has_spmd"));
                        int has_mmd = cursor.getInt(cursor.getColumnIndex("has_mmd"));
                        int has_common = cursor.getInt(cursor.getColumnIndex("has_common"));

                        // For example, id 12 with has_spmd 1, has_mmd 0 and has_common 1 is
                        // written as "12;1;0;1" plus a newline.
                        b.append(id).append(';').append(has_spmd).append(';').append(has_mmd).append(';').append(has_common).append('\n');

                        writer.write(b.toString());
                    } while (cursor.moveToNext());
                }
            }
        } catch (Exception ex) {
            // Any failure, even after some lines are written, returns false; the finally block
            // still closes the writer and cursor.
            return false;
        } finally {
            if (writer != null) {
                try {
                    writer.close();
                } catch (IOException e) {
                    // ignore
                }
            }

            TextHelper.closeQuietly(cursor);
        }

        return true;
    }

    protected void showBackupResult(Boolean result) {
        try {
            // Any exception from dismiss is swallowed so the result is still reported.
            activity.progressDialog.dismiss();
        } catch (Exception e) {
            // ignore
        }
        if (result.equals(true)) {
            if (fileName == null) {
                Toast.makeText(activity, String.format(activity.getString(R.string.label_save_complete), PreferencesActivity.dataFilePath), Toast.LENGTH_SHORT).show();
            } else {
                File file = new File(savedPath);

                // The written file is uploaded to the root of the Dropbox folder.
                UploadTask task = new UploadTask(activity, activity.dropboxApi, "/", file);
                task.execute();
            }
        } else {
            Toast.makeText(activity, R.string.label_error, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected Boolean doInBackground(Void... arg0) {
        return writeBackup(arg0);
    }

    @Override
    protected void onPostExecute(Boolean result) {
        showBackupResult(result);
    }

    @Override
    protected void onPreExecute() {
        activity.progressDialog.setMessage(activity.getString(R.string.progress_saving));
        activity.progressDialog.show();
    }
}
