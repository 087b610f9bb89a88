/*
 * Stand-in for the Dropbox Core SDK's AccessTokenPair (com.dropbox.client2.session): the user's
 * token key and secret, which the app stores to stay linked.
 */
package com.dropbox.client2.session;

public final class AccessTokenPair {
    public final String key;
    public final String secret;

    public AccessTokenPair(String key, String secret) {
        this.key = key;
        this.secret = secret;
    }
}
