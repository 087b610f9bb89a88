/*
 * Restores coin ownership flags from a backup file in the format BackupToFileTask writes. Any path
 * other than PreferencesActivity.dataFilePath is treated as a Dropbox path: the file is first
 * downloaded into the cache dir, and the path is switched to the local copy. Each line becomes an
 * update of the coin row with that id. All updates are applied in one batch through the content
 * resolver, and a toast reports the outcome.
 */
package com.welvevik.coins.ui;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.os.AsyncTask;
import android.widget.Toast;

import com.welvevik.coins.R;
import com.welvevik.coins.TheApp;
import com.welvevik.coins.provider.CoinUris;
import com.welvevik.coins.util.CacheLocation;
import com.dropbox.client2.exception.DropboxException;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;

class DropboxRestoreTask extends AsyncTask<Void, Object, Boolean> {
    final PreferencesActivity activity;

    private String filePath;

    public DropboxRestoreTask(PreferencesActivity activity, String file_path) {
        this.activity = activity;

        filePath = file_path;
    }

    protected Boolean restoreFromFile(Void... arg0) {
        if (!filePath.equals(PreferencesActivity.dataFilePath)) {
            // download the remote backup into the local cache first
            String localPath = CacheLocation.getCacheDir() + "/" + filePath;
            FileOutputStream stream = null;
            try {
                stream = new FileOutputStream(localPath);
                activity.dropboxApi.getFile(filePath, null, stream, null);
                // Switched only after a successful download, so the parse below reads the local
                // copy.
                filePath = localPath;
            } catch (FileNotFoundException e) {
                // Raised when the local cache file cannot be opened for writing.
                return false;
            } catch (DropboxException e) {
                return false;
            } finally {
                if (stream != null) {
                    try {
                        stream.close();
                    } catch (IOException e) {
                    }
                }
            }
        }

        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new FileReader(new File(filePath)));

            String line;
            String[] fields;
            ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();
            // An empty file yields an empty batch and a true result.
            while ((line = reader.readLine()) != null) {
                // For example, "12;1;0;1" updates row _id 12 to has_spmd 1, has_mmd 0 and
                // has_common 1. A line with fewer than four fields or a non-number throws, and the
                // task ends with false before any update is applied.
                fields = line.split(";");

                int id = Integer.parseInt(fields[0]);
                int has_spmd = Integer.parseInt(fields[1]);
                int has_mmd = Integer.parseInt(fields[2]);
                int has_common = Integer.parseInt(fields[3]);

                ContentValues values = new ContentValues();
                values.put("has_spmd", has_spmd);
                values.put("has_mmd", has_mmd);
                values.put("has_common", has_common);
                
                ContentProviderOperation.Builder builder = ContentProviderOperation.newUpdate(CoinUris.coinsUri);
                // An id with no matching row updates nothing; no row is inserted.
                builder.withSelection("_id=?", new String[] {String.valueOf(id)});
                builder.withValues(values);
                
                operations.add(builder.build());
            }

            ContentResolver cr = TheApp.getAppContext().getContentResolver();
            // The authority string must match the provider's, or applyBatch throws and the task
            // reports an error.
            cr.applyBatch("com.welvevik.coins", operations);

            return true;
        } catch (Exception e) {
            return false;
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                }
            }
        }
    }

    protected void showRestoreResult(Boolean result) {
        try {
            // Any exception from dismiss is swallowed so the result toast still appears.
            activity.progressDialog.dismiss();
        } catch (Exception e) {
            // ignore
        }
        if (result.equals(true)) {
            Toast.makeText(activity, activity.getString(R.string.label_restore_complete), Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(activity, R.string.label_error, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected Boolean doInBackground(Void... arg0) {
        return restoreFromFile(arg0);
    }

    @Override
    protected void onPostExecute(Boolean result) {
        showRestoreResult(result);
    }

    @Override
    protected void onPreExecute() {
        activity.progressDialog.setMessage(activity.getString(R.string.progress_restoring));
        activity.progressDialog.show();
    }
}
