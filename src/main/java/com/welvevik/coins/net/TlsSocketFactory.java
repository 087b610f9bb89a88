/*
 * Apache HttpClient SSL socket factory whose sockets come from a TLS context that uses
 * DefaultTrustManager for chain checks, while the superclass's host name verifier is applied to
 * layered sockets.
 */
package com.welvevik.coins.net;

import java.io.IOException;
import java.net.Socket;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManager;

import org.apache.http.conn.ssl.SSLSocketFactory;

public class TlsSocketFactory extends SSLSocketFactory {
    
    /**
     * Sockets come from this context, not from the one the superclass builds from the truststore
     * argument.
     */
    SSLContext sslContext = SSLContext.getInstance("TLS");

    public TlsSocketFactory(KeyStore truststore)
            throws NoSuchAlgorithmException, KeyManagementException,
            KeyStoreException, UnrecoverableKeyException {
        super(truststore);

        // Field initializers run right after super returns, so sslContext already exists here; the
        // manager is given this factory.
        TrustManager tm = new DefaultTrustManager(this);

        // Null key managers mean no client certificate is offered; null random uses the default
        // source.
        sslContext.init(null, new TrustManager[] { tm }, null);
    }

    @Override
    public Socket createSocket() throws IOException {
        return sslContext.getSocketFactory().createSocket();
    }

    @Override
    public Socket createSocket(Socket socket, String host, int port,
            boolean autoClose) throws IOException {
        // A socket layered over another, as through a proxy tunnel, gets the same host name check
        // as a direct one.
        SSLSocket sslSocket = (SSLSocket) sslContext.getSocketFactory().createSocket(socket, host, port,
                autoClose);
        // verify throws IOException on a name mismatch, so the caller never receives a socket for
        // the wrong host.
        getHostnameVerifier().verify(host, sslSocket);
        return sslSocket;
    }
}
