package com.welvevik.coins.ui;

import android.os.AsyncTask;
import android.widget.Toast;

import com.welvevik.coins.R;
import com.dropbox.client2.DropboxAPI.Entry;
import com.dropbox.client2.exception.DropboxException;

import java.util.List;

/**
 * Lists the entries of the Dropbox root in the background and gives their names to the activity.
 * The progress dialog stays up for the whole run.
 */
class DropboxListFilesTask extends AsyncTask<Void, Void, Boolean> {
    final PreferencesActivity activity;

    private String[] files;

    DropboxListFilesTask(PreferencesActivity activity) {
        this.activity = activity;
    }

    protected Boolean listFiles(Void... arg0) {
        Entry response = null;
        try {
            // A thrown DropboxException ends the task with false after posting a network-error
            // toast.
            response = activity.dropboxApi.metadata("/", 1000, null, true, null);
        } catch (DropboxException e) {
            e.printStackTrace();
            // toasts must be shown from the UI thread
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(activity, R.string.label_error_db_network, Toast.LENGTH_SHORT).show();
                }
            });
            return false;
        }
        // A null response, a false isDir or a null or empty contents all count as no files. The
        // array has one slot per entry, in list order.
        if (response != null && response.isDir && response.contents != null && !response.contents.isEmpty()) {
            files = new String[response.contents.size()];
            int i = 0;
            for (Entry entry : (List<Entry>) response.contents) {
                files[i++] = entry.fileName();
            }
        } else {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(activity, R.string.label_error_db_no_files, Toast.LENGTH_SHORT).show();
                }
            });
            return false;
        }
        return true;
    }

    /**
     * Runs on the UI thread. dismiss is guarded because the dialog may no longer be attached to a
     * window. The list is shown only when listing succeeded.
     */
    protected void finishListing(Boolean result) {
        try {
            activity.progressDialog.dismiss();
        } catch (Exception e) {
            // ignore
        }
        if (result && files != null) {
            activity.showFileChooser(files);
        }
    }

    @Override
    protected Boolean doInBackground(Void... arg0) {
        return listFiles(arg0);
    }

    @Override
    protected void onPostExecute(Boolean result) {
        finishListing(result);
    }

    @Override
    protected void onPreExecute() {
        activity.progressDialog.setMessage(activity.getString(R.string.label_get_db_directory));
        activity.progressDialog.show();
    }
}
