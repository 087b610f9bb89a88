/*
 * Steers the login WebView by inspecting each URL as it starts loading. A token URL is stopped and
 * saved as a Session with the WebView cookies, and then either the fragment's listener is told or
 * the activity ends with RESULT_OK. Error URLs close the activity, except a security breach
 * denial, which reloads the authorize page once first. Posted runnables show the loading view as
 * pages start and hide it after ordinary pages finish.
 */
package com.welvevik.coins.ui.catalog;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.URLUtil;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.welvevik.coins.api.Session;
import com.welvevik.coins.api.SessionStore;

class LoginWebViewClient extends WebViewClient {
    final VkLoginFragment fragment;

    LoginWebViewClient(VkLoginFragment loginFragment) {
        this.fragment = loginFragment;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        if (url != null) {
            if (!url.contains("access_token") && !url.contains("error")) {
                // Token and error pages leave the loading view showing because onPageStarted
                // stopped them and moved on; any other page hides it 500 ms after finishing.
                this.fragment.loadingView.postDelayed(new HideLoadingRunnable(this), 500L);
            }
        }

        super.onPageFinished(view, url);
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        // The retry button hides the view again.
        this.fragment.errorView.setVisibility(View.VISIBLE);
        super.onReceivedError(view, errorCode, description, failingUrl);
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        this.fragment.loadingView.post(new ShowLoadingRunnable(this));
        if (url != null) {
            // Checked before the error test, so a token URL is never treated as an error even if
            // some other part of it contains that word.
            if (url.contains("access_token")) {
                view.stopLoading();
                String fragmentPart = new String(URLUtil.decode(url.getBytes()));
                // For example ...#access_token=abc&user_id=1 becomes access_token=abc&user_id=1;
                // with no '#', indexOf gives -1 and the whole decoded URL is kept.
                fragmentPart = fragmentPart.substring(fragmentPart.indexOf("#") + 1);

                SessionStore.saveSession(new Session(fragmentPart), this.fragment.getSessionCookies());

                // When a listener reference is set, the activity stays open even if the listener
                // has been collected; only without a reference does the activity finish with
                // RESULT_OK.
                if (fragment.listenerRef != null) {
                    LoginListener listener = (LoginListener) fragment.listenerRef.get();
                    if (listener != null) {
                        listener.onLoginSuccess();
                    }
                } else {
                    Activity activity = this.fragment.getActivity();
                    if (activity != null) {
                        activity.setResult(Activity.RESULT_OK);
                        activity.finish();
                    }
                }
                return;
            }
            if (url.contains("error")) {
                view.stopLoading();
                Bundle params = VkLoginFragment.parseUrlParameters(url);
                String error = params.getString("error");
                if (TextUtils.equals(params.getString("error_description"), "security breach") && TextUtils.equals(error, "access_denied")) {
                    // The count lives on the fragment, so one breach reload is allowed per
                    // fragment instance; the second breach opens the site in a browser and closes
                    // the activity.
                    if (this.fragment.breachRetryCount == 0) {
                        this.fragment.webView.loadUrl("https://api.vk.com/oauth/authorize?client_id=YOUR_VK_APP_ID&scope=8198&redirect_uri=https%3A%2F%2Fapi.vk.com%2Fblank.html&response_type=token&display=touch");
                        this.fragment.breachRetryCount++;
                    } else {
                        this.fragment.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://vk.com/")));
                        Activity activity = this.fragment.getActivity();
                        if (activity != null) {
                            activity.finish();
                        }
                    }
                } else {
                    Activity activity = this.fragment.getActivity();
                    if (activity != null) {
                        activity.finish();
                    }
                }

                return;
            }

            if (url.contains("://vk.com/")) {
                view.stopLoading();
                this.fragment.webView.loadUrl("https://api.vk.com/oauth/authorize?client_id=YOUR_VK_APP_ID&scope=8198&redirect_uri=https%3A%2F%2Fapi.vk.com%2Fblank.html&response_type=token&display=touch");
            } else {
                super.onPageStarted(view, url, favicon);
            }
        } else {
            super.onPageStarted(view, url, favicon);
        }
    }

    @Override
    @TargetApi(8)
    public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
        // Cancels the load on every certificate error instead of proceeding.
        handler.cancel();
    }
}
