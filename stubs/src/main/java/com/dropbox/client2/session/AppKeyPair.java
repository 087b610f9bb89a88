/*
 * Stand-in for the Dropbox Core SDK's AppKeyPair (com.dropbox.client2.session): the app's key and
 * secret, which the stand-in's sign-in does not check.
 */
package com.dropbox.client2.session;

public final class AppKeyPair {

    public AppKeyPair(String key, String secret) {
    }
}
