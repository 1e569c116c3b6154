/*
 * Takes the first X509TrustManager that the factory builds from the key store and forwards every
 * check to it unchanged. Chains are therefore judged only against that store's anchors, and
 * checkServerTrusted throws CertificateException for a chain that does not lead to one.
 */
package cn.jiguang.share.android.net;

import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

/**
 * Hands on to the platform's default trust manager for the given key store (null: the system's).
 */
public class CertTrustManager implements X509TrustManager {

    private final X509TrustManager delegate;

    public CertTrustManager(KeyStore keyStore) throws GeneralSecurityException {
        TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        factory.init(keyStore);
        // The factory may return several managers, but only an X509 one can serve as the delegate.
        // If none exists, construction fails instead of leaving delegate unset.
        for (TrustManager manager : factory.getTrustManagers()) {
            if (manager instanceof X509TrustManager) {
                delegate = (X509TrustManager) manager;
                return;
            }
        }
        throw new GeneralSecurityException("no X509TrustManager");
    }

    @Override
    public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
        delegate.checkClientTrusted(chain, authType);
    }

    @Override
    public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
        delegate.checkServerTrusted(chain, authType);
    }

    @Override
    public X509Certificate[] getAcceptedIssuers() {
        return delegate.getAcceptedIssuers();
    }
}
