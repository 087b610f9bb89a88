/*
 * Stand-in for the Dropbox Core SDK's Session (com.dropbox.client2.session): a session is linked
 * once it holds an access token pair.
 */
package com.dropbox.client2.session;

public interface Session {

    enum AccessType {
        APP_FOLDER
    }

    boolean isLinked();
}
