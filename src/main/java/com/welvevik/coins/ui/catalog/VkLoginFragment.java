/*
 * Hosts the OAuth login WebView and offers static helpers for the same flow. onCreateView wires in
 * the clients made by the constructor and loads the authorize URL at once, and those clients save
 * the token and end the screen. loginWithCookie instead replays a stored cookie over HTTP and
 * catches the token from redirect URIs through AccessTokenInterceptor and the static accessToken
 * field. parseUrlParameters turns URL parameters into a Bundle for the error handling.
 */
package com.welvevik.coins.ui.catalog;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.welvevik.coins.R;
import com.welvevik.coins.TheApp;
import com.welvevik.coins.api.Session;
import com.welvevik.coins.api.SessionStore;

import java.lang.ref.WeakReference;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLDecoder;

import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class VkLoginFragment extends BaseFragment {
    /**
     * Holds a LoginListener; when null, a successful login finishes the activity with RESULT_OK
     * instead.
     */
    WeakReference listenerRef;
    protected WebView webView;
    View loadingView;
    View errorView;
    TextView loadingText;
    protected WebChromeClient chromeClient;
    protected WebViewClient viewClient;
    protected boolean authorizing;
    /**
     * Counts the security breach reloads already made; the web client allows one.
     */
    int breachRetryCount;
    // Filled by AccessTokenInterceptor while loginWithCookie runs
    static String accessToken;

    public VkLoginFragment() {
        authorizing = false;
        breachRetryCount = 0;
        // Both clients keep a reference to this fragment and read its view fields, which exist
        // only after onCreateView.
        chromeClient = new LoginChromeClient(this);
        viewClient = new LoginWebViewClient(this);
    }

    public static Bundle parseUrlParameters(final String urlString) {
        try {
            final URL url = new URL(urlString);
            final Bundle urlParameters = parseQuery(url.getQuery());
            // Fragment parameters are added after the query ones, so a key in both keeps the
            // fragment value: ?error=a#error=b gives error b.
            urlParameters.putAll(parseQuery(url.getRef()));
            return urlParameters;
        } catch (MalformedURLException ex) {
            return new Bundle();
        }
    }

    /**
     * A null string gives an empty Bundle; pairs are split on '&' then '=', and both sides are
     * URL-decoded. A pair without a value, such as "state=", gives an empty string.
     */
    public static Bundle parseQuery(final String query) {
        final Bundle bundle = new Bundle();
        if (query != null) {
            for (final String pair : query.split("&")) {
                // A pair such as a=b=c keeps b; a repeated key keeps its last value.
                final String[] keyValue = pair.split("=");
                bundle.putString(URLDecoder.decode(keyValue[0]), keyValue.length > 1 ? URLDecoder.decode(keyValue[1]) : "");
            }
        }
        return bundle;
    }

    public static boolean loginWithCookie() {
        final String cookie = SessionStore.getCookie();
        if (cookie != null) {
            final HttpGet httpGet = new HttpGet("https://api.vk.com/oauth/authorize?client_id=YOUR_VK_APP_ID&scope=8198&redirect_uri=https%3A%2F%2Fapi.vk.com%2Fblank.html&response_type=token&display=touch");
            try {
                httpGet.setHeader("Cookie", cookie);
                final DefaultHttpClient defaultHttpClient = new DefaultHttpClient();
                defaultHttpClient.addRequestInterceptor(new AccessTokenInterceptor());
                // Cleared first so that a token left from an earlier call cannot be taken as this
                // call's result.
                VkLoginFragment.accessToken = null;
                // The interceptor sees the request and each redirect the client follows, and
                // stores the token once a URI contains it.
                defaultHttpClient.execute(httpGet);
                defaultHttpClient.getConnectionManager().shutdown();
                if (VkLoginFragment.accessToken != null) {
                    final Session session = SessionStore.loadSession();
                    // Only the access token is replaced; the rest of the stored session is saved
                    // back with the same cookie.
                    session.setAccessToken(VkLoginFragment.accessToken);
                    SessionStore.saveSession(session, cookie);
                    return true;
                }
            }

            catch (Exception ex) { }
        }

        // No stored cookie, no token in any URI, or any exception all return false.
        return false;
    }

    @Override
    public void onActivityCreated(final Bundle bundle) {
        super.onActivityCreated(bundle);
        // Without a stored cookie, the WebView's cookies, history, form data and cache are wiped
        // so the login page starts fresh; webView must already exist from onCreateView.
        if (SessionStore.getCookie() == null) {
            try {
                CookieSyncManager.createInstance(webView.getContext());
                CookieManager.getInstance().removeAllCookie();
            }

            catch (Exception ex) { }
            webView.clearHistory();
            webView.clearFormData();
            webView.clearCache(true);
        }
    }

    @SuppressLint({"SetJavaScriptEnabled"})
    @Override
    public View onCreateView(final LayoutInflater layoutInflater, final ViewGroup viewGroup, final Bundle bundle) {
        final Bundle arguments = this.getArguments();
        // The layout can be overridden through the ARG_KEY_LAYOUT_ID argument, but it must still
        // contain the loading, loading_text, error, web_view and retry_button ids.
        final View view = layoutInflater.inflate((arguments != null) ? arguments.getInt("com.welvevik.coins.ui.fragments.ARG_KEY_LAYOUT_ID", R.layout.login_activity) : R.layout.login_activity, viewGroup, false);
        (loadingView = view.findViewById(R.id.loading)).setVisibility(View.INVISIBLE);
        loadingText = (TextView) view.findViewById(R.id.loading_text);
        errorView = view.findViewById(R.id.error);
        webView = (WebView) view.findViewById(R.id.web_view);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebChromeClient(chromeClient);
        webView.setWebViewClient(viewClient);
        webView.setVerticalScrollBarEnabled(true);
        loadingText.setText(R.string.label_auth);
        webView.loadUrl("https://api.vk.com/oauth/authorize?client_id=YOUR_VK_APP_ID&scope=8198&redirect_uri=https%3A%2F%2Fapi.vk.com%2Fblank.html&response_type=token&display=touch");
        view.findViewById(R.id.retry_button).setOnClickListener(new RetryClickListener(this));
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (webView != null) {
            webView.stopLoading();
        }
    }

    final String getSessionCookies() {
        CookieSyncManager.createInstance(TheApp.getAppContext());
        final CookieManager instance = CookieManager.getInstance();
        return instance.getCookie("api.vk.com") + "; " + instance.getCookie("login.vk.com");
    }
}
