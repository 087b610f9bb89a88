/*
 * Handles the dialog's cancel button by aborting the upload on a new thread rather than on the
 * thread that delivers the click.
 */
package com.welvevik.coins.upload;

import android.content.DialogInterface;

class UploadCancelListener implements DialogInterface.OnClickListener {
	
	final UploadTask uploadTask;
	
	UploadCancelListener(UploadTask task) {
		uploadTask = task;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		new UploadCancelThread(this).start();
	}
}
