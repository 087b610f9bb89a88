/*
 * Stand-in for the Dropbox Core SDK's ProgressListener (com.dropbox.client2): told how many bytes
 * of a transfer are done, at most once per progressInterval() milliseconds.
 */
package com.dropbox.client2;

public abstract class ProgressListener {

    public abstract void onProgress(long bytes, long total);

    public long progressInterval() {
        return 500;
    }
}
