/*
 * Stand-in for the Dropbox Core SDK's DropboxServerException (com.dropbox.client2.exception): an error status from the server, with its code and message body.
 */
package com.dropbox.client2.exception;

public class DropboxServerException extends DropboxException {

    public static class Error {
        public String error;
        public String userError;
    }

    public final int error;
    public final Error body = new Error();

    public DropboxServerException(int error, String message) {
        super(message);
        this.error = error;
        body.error = message;
    }
}
