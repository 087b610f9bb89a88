/*
 * Receives the bytes written so far and the file's total length.
 */
package com.welvevik.coins.net.multipart;

/**
 * Told by FilePart how many bytes of the file have been written so far.
 */
public interface ProgressListener {
    void onProgress(long bytes, long total);
}
