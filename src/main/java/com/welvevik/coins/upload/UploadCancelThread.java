package com.welvevik.coins.upload;

class UploadCancelThread extends Thread {
	
	final UploadCancelListener listener;
	
    UploadCancelThread(UploadCancelListener listener) {
		this.listener = listener;
	}
	
	@Override
	public void run() {
		// dropboxApi is set only once doInBackground has created the request.
		listener.uploadTask.dropboxApi.abort();
	}
}
