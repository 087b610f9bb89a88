package com.welvevik.coins.ui.catalog;

import org.apache.http.HttpRequest;
import org.apache.http.HttpRequestInterceptor;
import org.apache.http.impl.client.RequestWrapper;
import org.apache.http.protocol.HttpContext;

// Captures the access token from the request URI of a redirect
final class AccessTokenInterceptor implements HttpRequestInterceptor {
    AccessTokenInterceptor() {
    }

    /**
     * Runs for every request the client sends, including followed redirects; the field is set only
     * when the URI contains access_token=.
     */
    public void process(final HttpRequest httpRequest, final HttpContext httpContext) {
        final HttpRequest request = httpRequest instanceof RequestWrapper ? ((RequestWrapper) httpRequest).getOriginal() : httpRequest;
        final String uri = request.getRequestLine().getUri();
        final int index = uri.indexOf("access_token=");
        if (index != -1) {
            // Example: "…#access_token=abc&u=1" gives "abc". The token ends at the next '&', or at
            // the end of the URI when it is the last parameter.
            try {
                final int end = uri.indexOf('&', index);
                VkLoginFragment.accessToken = uri.substring(index + "access_token=".length(), end == -1 ? uri.length() : end);
            }

            catch (Exception ex) { }
        }
    }
}
