package DalveVo;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.util.Collections;
import javax.net.ssl.KeyManager;
import javax.net.ssl.KeyManagerFactory;

/**
 * A certificate with its private key, read from a key store file (PKCS12, JKS, ...): the local
 * side's TLS credentials.
 */
public class CertificateData {
    private final KeyStore store;
    private final char[] password;
    private final byte[] encoded;

    /** Reads the store; the first entry that holds a key is the certificate. */
    public CertificateData(String storeType, String path, String password) {
        // The same password opens the store here and recovers the private key in getKeyManagers.
        this.password = password.toCharArray();
        try (InputStream in = new FileInputStream(path)) {
            store = KeyStore.getInstance(storeType);
            store.load(in, this.password);
            Certificate certificate = null;
            // Aliases are taken in the store's order, and only the first key entry counts. Entries
            // that hold only a certificate are skipped.
            for (String alias : Collections.list(store.aliases())) {
                if (store.isKeyEntry(alias)) {
                    certificate = store.getCertificate(alias);
                    break;
                }
            }
            if (certificate == null) {
                throw new SendManagerException(107, "No private key in " + path);
            }
            encoded = certificate.getEncoded();
        } catch (IOException | GeneralSecurityException e) {
            throw new SendManagerException(e);
        }
    }

    /** The DER encoding of the certificate. */
    public byte[] getEncoded() {
        // A copy, so a caller cannot change the held encoding.
        return encoded.clone();
    }

    KeyManager[] getKeyManagers() throws GeneralSecurityException {
        KeyManagerFactory factory = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        // The key entries must use the store's password, or init fails.
        factory.init(store, password);
        return factory.getKeyManagers();
    }
}
