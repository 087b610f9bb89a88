/*
 * Stand-in for the Dropbox Core SDK's DropboxPartialFileException (com.dropbox.client2.exception): a transfer stopped before its end, e.g. by abort().
 */
package com.dropbox.client2.exception;

public class DropboxPartialFileException extends DropboxException {

    public DropboxPartialFileException(long bytesDone) {
        super("Transfer stopped after " + bytesDone + " bytes");
    }
}
