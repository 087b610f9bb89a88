/*
 * Stand-in for the Dropbox Core SDK's DropboxIOException (com.dropbox.client2.exception): a transfer that failed on input/output.
 */
package com.dropbox.client2.exception;

public class DropboxIOException extends DropboxException {

    public DropboxIOException(Throwable cause) {
        super(cause);
    }
}
