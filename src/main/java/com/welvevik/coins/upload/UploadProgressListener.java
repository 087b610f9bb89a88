/*
 * Forwards the Dropbox client's transferred byte counts to UploadTask and asks for callbacks about
 * every 500 milliseconds.
 */
package com.welvevik.coins.upload;

import com.dropbox.client2.ProgressListener;

class UploadProgressListener extends ProgressListener {
	
    final UploadTask uploadTask;
    
    UploadProgressListener(UploadTask task) {
		uploadTask = task;
	}
	
    @Override
    public long progressInterval() {
        return 500;
    }

    @Override
    public void onProgress(long bytes, long total) {
        // Update the progress bar
        uploadTask.reportProgress(bytes);
    }
}
