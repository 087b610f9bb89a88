/*
 * Stand-in for the Dropbox Core SDK's DropboxFileSizeException (com.dropbox.client2.exception): a file too large for one upload.
 */
package com.dropbox.client2.exception;

public class DropboxFileSizeException extends DropboxException {

    public DropboxFileSizeException(String message) {
        super(message);
    }
}
