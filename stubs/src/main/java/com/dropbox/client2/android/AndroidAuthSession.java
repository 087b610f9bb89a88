/*
 * Stand-in for the Dropbox Core SDK's AndroidAuthSession (com.dropbox.client2.android). Dropbox's
 * sign-in is not rebuilt: startAuthentication counts as a granted sign-in, which
 * finishAuthentication turns into a new access token pair.
 */
package com.dropbox.client2.android;

import android.content.Context;

import com.dropbox.client2.session.AccessTokenPair;
import com.dropbox.client2.session.AppKeyPair;
import com.dropbox.client2.session.Session;

import java.util.UUID;

public class AndroidAuthSession implements Session {

    private AccessTokenPair accessTokenPair;
    private boolean authenticated;

    public AndroidAuthSession(AppKeyPair appKeyPair, AccessType accessType) {
        this(appKeyPair, accessType, null);
    }

    public AndroidAuthSession(AppKeyPair appKeyPair, AccessType accessType, AccessTokenPair accessTokenPair) {
        this.accessTokenPair = accessTokenPair;
    }

    public void startAuthentication(Context context) {
        authenticated = true;
    }

    public boolean authenticationSuccessful() {
        return authenticated;
    }

    public void finishAuthentication() throws IllegalStateException {
        if (!authenticated) {
            throw new IllegalStateException("Authentication was not started or did not succeed");
        }
        authenticated = false;
        accessTokenPair = new AccessTokenPair(UUID.randomUUID().toString(), UUID.randomUUID().toString());
    }

    public AccessTokenPair getAccessTokenPair() {
        return accessTokenPair;
    }

    public boolean isLinked() {
        return accessTokenPair != null;
    }

    public void unlink() {
        accessTokenPair = null;
    }
}
