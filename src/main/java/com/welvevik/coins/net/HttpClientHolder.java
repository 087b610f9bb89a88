/*
 * Caches one client per mode in a static map under the class lock, so each mode gets a single
 * client for the process and two concurrent first calls cannot build two clients.
 */
package com.welvevik.coins.net;

import java.util.HashMap;

import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpParams;

/**
 * Builds one CoinsHttpClient per mode and keeps it: https goes through TlsSocketFactory and
 * the pool allows one connection per route.
 */
public class HttpClientHolder {

    /**
     * A raw map keyed by the boxed mode, whose values are CoinsHttpClient.
     */
    private static final HashMap clients = new HashMap();

    public static synchronized CoinsHttpClient getClient(int mode) {
        // mode is autoboxed to Integer, so get and put use equal keys.
        CoinsHttpClient client = (CoinsHttpClient) clients.get(mode);
        if (client == null) {
            // The tag carries the mode: mode 2 gives CoinsHttpClient2.
            client = createClient("CoinsHttpClient" + mode);
            clients.put(mode, client);
        }
        return client;
    }

    public static CoinsHttpClient getClient() {
        return getClient(0);
    }

    /**
     * A null trust store makes TlsSocketFactory use the platform's default trust anchors.
     */
    private static CoinsHttpClient createClient(String tag) {
        HttpParams params = new BasicHttpParams();
        ConnManagerParams.setMaxConnectionsPerRoute(params, new MaxOneConnPerRoute());

        SchemeRegistry registry = new SchemeRegistry();
        registry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
        try {
            registry.register(new Scheme("https", new TlsSocketFactory(null), 443));
        } catch (Exception e) {
            // A failure to build the TLS factory surfaces as an unchecked exception from
            // getClient, and nothing is cached for that mode.
            throw new IllegalStateException(e);
        }

        // ThreadSafeClientConnManager lets one client serve several threads, with the per-route
        // limit from MaxOneConnPerRoute.
        return new CoinsHttpClient(tag, new ThreadSafeClientConnManager(params, registry), params);
    }
}
