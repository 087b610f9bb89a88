/*
 * Stand-in for the Dropbox Core SDK's DropboxUnlinkedException (com.dropbox.client2.exception): a call made while the session holds no access token.
 */
package com.dropbox.client2.exception;

public class DropboxUnlinkedException extends DropboxException {

    public DropboxUnlinkedException() {
        super("The session is not linked");
    }
}
