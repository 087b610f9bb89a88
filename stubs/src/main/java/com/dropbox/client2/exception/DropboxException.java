/*
 * Stand-in for the Dropbox Core SDK's DropboxException (com.dropbox.client2.exception): base of every error the SDK throws.
 */
package com.dropbox.client2.exception;

public class DropboxException extends Exception {

    public DropboxException(String message) {
        super(message);
    }

    public DropboxException(Throwable cause) {
        super(cause);
    }
}
