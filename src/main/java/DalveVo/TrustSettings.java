/*
 * Builds the trust manager for certificate checks. With no anchors the store stays null, so the
 * factory falls back to the JDK's default trust anchors; otherwise a fresh in-memory store holds
 * exactly the given certificates. Anchors must be a list, not null.
 */
package DalveVo;

import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.cert.X509Certificate;
import java.util.List;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509ExtendedTrustManager;

/**
 * Makes the PKIX trust manager that verifies a peer: over the given CA certificates, or over the
 * JDK's own trust anchors when none are given.
 */
class TrustSettings {
    public X509ExtendedTrustManager create(List<X509Certificate> anchors) throws GeneralSecurityException {
        KeyStore store = null;
        if (!anchors.isEmpty()) {
            store = KeyStore.getInstance(KeyStore.getDefaultType());
            try {
                // A new KeyStore must be loaded before entries can be set; null, null gives an
                // empty store.
                store.load(null, null);
            } catch (java.io.IOException e) {
                throw new GeneralSecurityException(e);
            }
            for (int i = 0; i < anchors.size(); i++) {
                // Indexed aliases such as ca0 and ca1 are unique, so no anchor overwrites another.
                store.setCertificateEntry("ca" + i, anchors.get(i));
            }
        }
        TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        factory.init(store);
        // Returns the first X.509 extended manager the factory offers.
        for (TrustManager manager : factory.getTrustManagers()) {
            if (manager instanceof X509ExtendedTrustManager) {
                return (X509ExtendedTrustManager) manager;
            }
        }
        throw new GeneralSecurityException("No X.509 trust manager.");
    }
}
