/*
 * Stand-in for the Dropbox Core SDK's DropboxParseException (com.dropbox.client2.exception): an answer of the server that cannot be read.
 */
package com.dropbox.client2.exception;

public class DropboxParseException extends DropboxException {

    public DropboxParseException(String message) {
        super(message);
    }
}
