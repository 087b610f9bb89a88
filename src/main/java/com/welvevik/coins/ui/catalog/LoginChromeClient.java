package com.welvevik.coins.ui.catalog;

import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

/**
 * Chrome client for the login WebView; reloads the authorize page once when the page logs a
 * syntax error.
 */
class LoginChromeClient extends WebChromeClient {
    final VkLoginFragment loginFragment;
    int syntaxErrorReloads;

    LoginChromeClient(VkLoginFragment fragment) {
        this.loginFragment = fragment;
    }

    @Override
    public void onConsoleMessage(String message, int lineNumber, String sourceId) {
        // The first console message containing SyntaxError triggers a fresh load of the authorize
        // URL; a page that logs one on every load is not reloaded again.
        if (message.contains("SyntaxError") && syntaxErrorReloads++ == 0) {
            loginFragment.webView.loadUrl("https://api.vk.com/oauth/authorize?client_id=YOUR_VK_APP_ID&scope=8198&redirect_uri=https%3A%2F%2Fapi.vk.com%2Fblank.html&response_type=token&display=touch");
        }

        super.onConsoleMessage(message, lineNumber, sourceId);
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
    }

    @Override
    public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
        return super.onJsAlert(view, url, message, result);
    }
}
