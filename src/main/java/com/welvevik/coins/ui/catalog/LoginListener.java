/*
 * Callback the login web client invokes after it saves the session.
 */
package com.welvevik.coins.ui.catalog;

public interface LoginListener {
    void onLoginSuccess();
}
