package com.welvevik.coins.upload;

import com.dropbox.client2.DropboxAPI.UploadRequest;

class UploadCancelThread extends Thread {
	
	final UploadCancelListener listener;
	
    UploadCancelThread(UploadCancelListener listener) {
		this.listener = listener;
	}
	
	@Override
	public void run() {
		// uploadRequest is set only once doInBackground has created the request; before that there
		// is nothing to abort.
		UploadRequest request = listener.uploadTask.uploadRequest;
		if (request != null) {
			request.abort();
		}
	}
}
