/*
 * Uploads one local file to a Dropbox folder on a background thread while a horizontal progress
 * dialog, shown from the constructor, tracks the percentage sent. doInBackground opens the file,
 * builds an overwrite request to remotePath plus the file name and runs it. It keeps the request
 * in a volatile field so the cancel thread can abort it. Progress arrives through
 * UploadProgressListener and reportProgress. onPostExecute closes the dialog and shows a toast
 * with either success or the stored error message.
 */
package com.welvevik.coins.upload;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import com.welvevik.coins.R;
import com.welvevik.coins.TheApp;
import com.dropbox.client2.DropboxAPI;
import com.dropbox.client2.DropboxAPI.UploadRequest;
import com.dropbox.client2.exception.DropboxException;
import com.dropbox.client2.exception.DropboxFileSizeException;
import com.dropbox.client2.exception.DropboxIOException;
import com.dropbox.client2.exception.DropboxParseException;
import com.dropbox.client2.exception.DropboxPartialFileException;
import com.dropbox.client2.exception.DropboxServerException;
import com.dropbox.client2.exception.DropboxUnlinkedException;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * Uploads a file to Dropbox
 */
public class UploadTask extends AsyncTask<Void, Long, Boolean> {

	private Context context;

	private final ProgressDialog progressDialog;
	private DropboxAPI dropboxApi;
	private String remotePath;
	private File localFile;

	private long fileSize;

	// Upload in progress, aborted by the cancel button
	volatile UploadRequest uploadRequest;

	// Any error message we encounter during execution
	private String errorMessage;

	/**
	 * upload file
	 * 
	 * @param context
	 *            the context which is used to show the progress dialog
	 */
	public UploadTask(Context context, DropboxAPI dropboxApi, String remote_path, File file) {
		// The application context is kept for the toast, while the dialog below is built with the
		// context as given.
		this.context = context.getApplicationContext();
		// Read once here as the divisor for onProgressUpdate's percentage.
		fileSize = file.length();

		this.dropboxApi = dropboxApi;
		remotePath = remote_path;
		localFile = file;

		progressDialog = new ProgressDialog(context);
		progressDialog.setMax(100);
		// label_db_uploading is a format string that takes the file name.
		progressDialog.setMessage(String.format(TheApp.getAppContext().getString(R.string.label_db_uploading), file.getName()));
		progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		progressDialog.setProgress(0);
		// Pressing cancel aborts the running request from another thread; doInBackground's catch
		// blocks then set the message shown.
		progressDialog.setButton(TheApp.getAppContext().getString(android.R.string.cancel), new UploadCancelListener(this));
		progressDialog.show();
	}

	private void showToast(String msg) {
		Toast error = Toast.makeText(context, msg, Toast.LENGTH_LONG);
		error.show();
	}

	// Lets the progress listener publish progress, publishProgress being protected
	void reportProgress(long bytes) {
		publishProgress(bytes);
	}

	@Override
	protected Boolean doInBackground(Void... params) {
		FileInputStream fis = null;
		try {
			fis = new FileInputStream(localFile);

			// remotePath is joined to the name with no separator added, so "/backup/" and
			// "coins.db" give "/backup/coins.db".
			String path = remotePath + localFile.getName();

			uploadRequest = dropboxApi.putFileOverwriteRequest(path, fis, localFile.length(), new UploadProgressListener(this));
			// A null request falls through to return false with no error message set.
			if (uploadRequest != null) {
				uploadRequest.upload();
				return true;
			}
		}
		catch (DropboxUnlinkedException e) {
			// The catches run from specific Dropbox exceptions down to DropboxException, their
			// base class, so each subclass gets its own message.
			errorMessage = TheApp.getAppContext().getString(R.string.label_error_db_auth);
		}
		catch (DropboxFileSizeException e) {
			errorMessage = TheApp.getAppContext().getString(R.string.label_error_db_size);
		}
		catch (DropboxPartialFileException e) {
			errorMessage = TheApp.getAppContext().getString(R.string.label_error_db_canceled);
		}
		catch (DropboxServerException e) {
			// The server's user-facing error is preferred, with its raw error text as the
			// fallback.
			errorMessage = e.body.userError;
			if (errorMessage == null) {
				errorMessage = e.body.error;
			}

		}
		catch (DropboxIOException e) {
			errorMessage = TheApp.getAppContext().getString(R.string.label_error_db_network);
		}
		catch (DropboxParseException e) {
			errorMessage = TheApp.getAppContext().getString(R.string.label_error_db_dropbox);
		}
		catch (DropboxException e) {
			errorMessage = TheApp.getAppContext().getString(R.string.label_error_db_unknown);
		}
		catch (FileNotFoundException e) {
			errorMessage = TheApp.getAppContext().getString(R.string.label_error);
		}
		finally {
			// Closes the stream on success, failure and abort alike; a close failure is ignored
			// because the result is already decided.
			if (fis != null) {
				try {
					fis.close();
				} catch (IOException e) {
				}
			}
		}
		return false;
	}

	@Override
	protected void onProgressUpdate(Long... progress) {
		// Rounds to the nearest percent: 337 of 1,000 bytes gives 33.7 + 0.5, truncated to 34.
		int percent = (int) (100.0 * (double) progress[0] / fileSize + 0.5);
		progressDialog.setProgress(percent);
	}

	@Override
	protected void onPostExecute(Boolean result) {
		progressDialog.dismiss();
		// On failure the toast shows whatever message a catch block stored.
		if (result) {
			showToast(TheApp.getAppContext().getString(R.string.label_db_upload_complete));
		} else {
			showToast(errorMessage);
		}
	}

}
