/*
 * Wraps the platform's default X509TrustManager and passes all three checks to it unchanged, so
 * TlsSocketFactory's TLS context accepts the same chains the system default would. The wrapped
 * manager is looked up once, in the constructor, and construction throws when none can be found.
 */
package com.welvevik.coins.net;

import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

/**
 * Validates certificates against the platform's default trust store.
 */
class DefaultTrustManager implements X509TrustManager {
    
    final TlsSocketFactory socketFactory;
    private final X509TrustManager defaultTrustManager;

    DefaultTrustManager(TlsSocketFactory socketFactory)
            throws NoSuchAlgorithmException, KeyStoreException {
        this.socketFactory = socketFactory;
        this.defaultTrustManager = findDefaultTrustManager();
    }

    /**
     * Initialising with a null KeyStore loads the platform's default trust anchors. The first
     * X509TrustManager found is used; if none exists, construction throws.
     */
    private static X509TrustManager findDefaultTrustManager()
            throws NoSuchAlgorithmException, KeyStoreException {
        TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        factory.init((KeyStore) null);
        for (TrustManager manager : factory.getTrustManagers()) {
            if (manager instanceof X509TrustManager) {
                return (X509TrustManager) manager;
            }
        }
        throw new KeyStoreException("No X509TrustManager available");
    }

    @Override
    public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
        // Passed on as is; a rejected client chain throws CertificateException.
        defaultTrustManager.checkClientTrusted(chain, authType);
    }

    @Override
    public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
        // Throws CertificateException for a chain the default manager rejects, which aborts the
        // handshake.
        defaultTrustManager.checkServerTrusted(chain, authType);
    }

    @Override
    public X509Certificate[] getAcceptedIssuers() {
        // Reports the same accepted issuers as the default manager.
        return defaultTrustManager.getAcceptedIssuers();
    }
    
}
