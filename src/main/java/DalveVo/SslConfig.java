/*
 * Holds TLS settings in fields, copies them onto a lazily created SslPortFilter when start() runs,
 * and then serves as that filter's event handler and data transport. It passes events and data on
 * to an optional SslListener. Settings must be set before start(), since applyConfig reads them
 * only then, and writes fail until start() has created the filter. Named options are read and
 * written as strings through config(), and any name it does not recognise goes to the base class.
 */
package DalveVo;

import java.util.Hashtable;

public class SslConfig extends ComponentBase implements SslEventHandler, DataTransport {

    /**
     * Null until the first start(); checkStarted and the config queries test for that.
     */
    private SslPortFilter portFilter;
    /**
     * Read only when the filter is first created, so changing it after the first start() has no
     * effect on the filter.
     */
    private boolean clientMode;
    private boolean verifyPeer;
    private String allowedHosts;
    private String signatureAlgorithms;
    private String ellipticCurves;
    private String keyShareGroups;
    private String sigSchemes;
    private String namedGroups;
    private int maxRecordSize;
    /**
     * The own certificate handed to the filter; peerCredentials is instead compared against the
     * peer's certificate in onCertificate.
     */
    private CertificateData credentials;
    private CertificateData peerCredentials;
    /**
     * Set true by beginHandshake and false by endHandshake.
     */
    private boolean handshaking;
    /**
     * Stays null when the event target is not an SslListener, and every forwarding method then
     * drops its event.
     */
    private SslListener listener = null;
    private boolean allowPlatformAes = true;
    private boolean allowWeakDhKeys = false;
    private boolean reuseSslSession = false;
    private boolean sslIncludeCertChain = false;
    private boolean logSslPackets = false;
    private boolean debugEnabled = false;
    private boolean enableRenegotiation = true;
    private int preferredDhGroupBits = 2048;
    /**
     * Like clientMode, this is read only at filter creation.
     */
    private int sslSecurityFlags = 0;
    private String alpnExtension = "";
    /**
     * A single semicolon-separated string of CA bundle file paths, passed to the filter unchanged.
     */
    private String caCertFilePaths = "/etc/ssl/ca-bundle.pem;/etc/pki/tls/certs/ca-bundle.crt;/etc/ssl/certs/ca-certificates.crt;/etc/pki/tls/cacert.pem";
    private String sslServerCaCerts = "";
    private TrustSettings trustManager = new TrustSettings();
    private String sslCaCerts = "";
    private String hostName = "";

    public SslConfig(Object eventTarget, Object owner) {
        super(owner);
        if (eventTarget instanceof SslListener) {
            this.listener = (SslListener)eventTarget;
        }

        // Runs after the listener is captured. It sets the protocol fields but leaves the option
        // fields handled by config() at their initializers.
        this.initDefaults();
    }

    public void setClientMode(boolean clientMode) {
        this.clientMode = clientMode;
    }

    public void setVerifyPeer(boolean verifyPeer) {
        this.verifyPeer = verifyPeer;
    }

    public void setAllowedHosts(String allowedHosts) {
        this.allowedHosts = allowedHosts;
    }

    public void setSignatureAlgorithms(String signatureAlgorithms) {
        this.signatureAlgorithms = signatureAlgorithms;
    }

    public void setEllipticCurves(String ellipticCurves) {
        this.ellipticCurves = ellipticCurves;
    }

    public void setKeyShareGroups(String keyShareGroups) {
        this.keyShareGroups = keyShareGroups;
    }

    public void setSignatureSchemes(String sigSchemes) {
        this.sigSchemes = sigSchemes;
    }

    public void setNamedGroups(String namedGroups) {
        this.namedGroups = namedGroups;
    }

    public void setMaxRecordSize(int maxRecordSize) {
        this.maxRecordSize = maxRecordSize;
    }

    public void setCredentials(CertificateData credentials) {
        this.credentials = credentials;
    }

    /**
     * Restores the protocol fields and clears both credentials; an existing portFilter keeps its
     * old values until the next start() re-copies them.
     */
    public void initDefaults() {
        this.clientMode = true;
        this.verifyPeer = true;
        this.allowedHosts = "*";
        this.signatureAlgorithms = "sha512-ecdsa,sha512-rsa,sha512-dsa,sha384-ecdsa,sha384-rsa,sha384-dsa,sha256-ecdsa,sha256-rsa,sha256-dsa,sha224-ecdsa,sha224-rsa,sha224-dsa,sha1-ecdsa,sha1-rsa,sha1-dsa";
        this.ellipticCurves = "ecdhe_secp256r1,ecdhe_secp384r1,ecdhe_secp521r1";
        this.keyShareGroups = "ecdhe_x25519,ecdhe_secp256r1,ecdhe_secp384r1,ffdhe_2048,ffdhe_3072";
        this.sigSchemes = "rsa_pss_sha256,rsa_pss_sha384,rsa_pss_sha512,rsa_pkcs1_sha256,rsa_pkcs1_sha384,rsa_pkcs1_sha512,ecdsa_secp256r1_sha256,ecdsa_secp384r1_sha384,ecdsa_secp521r1_sha512,ed25519,ed448";
        this.namedGroups = "ecdhe_x25519,ecdhe_x448,ecdhe_secp256r1,ecdhe_secp384r1,ecdhe_secp521r1,ffdhe_2048,ffdhe_3072,ffdhe_4096,ffdhe_6144,ffdhe_8192,x25519_mlkem_768,secp256r1_mlkem_768,secp384r1_mlkem_1024,mlkem_512,mlkem_768,mlkem_1024";
        this.maxRecordSize = 65535;
        this.handshaking = false;
        this.credentials = null;
        this.peerCredentials = null;
    }

    /**
     * applyConfig runs before the filter starts so that the filter begins with the current
     * settings; calling start() again reuses the same filter and re-copies the settings.
     */
    public void start() {
        this.applyConfig();
        this.portFilter.start(this);
    }

    /**
     * Flags are passed through to the filter; the three-argument overload omits them.
     */
    public void writeData(byte[] buffer, int offset, int length, int flags) {
        this.checkStarted();
        this.portFilter.write(buffer, offset, length, flags);
    }

    public void writeData(byte[] buffer, int offset, int length) {
        this.checkStarted();
        this.portFilter.write(buffer, offset, length);
    }

    @Override
    protected String config(ConfigItem item) throws SendManagerException {
        if(item.is("AllowPlatformAES")) {
            if(item.isQuery()) {
                return "" + this.allowPlatformAes;
            }
            this.allowPlatformAes = item.booleanValue();
        } else if(item.is("AllowWeakDHKeys")) {
            if(item.isQuery()) {
                return "" + this.allowWeakDhKeys;
            }
            this.allowWeakDhKeys = item.booleanValue();
        } else if(item.is("ReuseSSLSession")) {
            if(item.isQuery()) {
                return "" + this.reuseSslSession;
            }
            this.reuseSslSession = item.booleanValue();
        } else if(item.is("SSLIncludeCertChain")) {
            if(item.isQuery()) {
                return "" + this.sslIncludeCertChain;
            }
            this.sslIncludeCertChain = item.booleanValue();
        } else if(item.is("LogSSLPackets")) {
            if(item.isQuery()) {
                return "" + this.logSslPackets;
            }
            this.logSslPackets = item.booleanValue();
        } else if(item.is("DebugEnabled")) {
            if(item.isQuery()) {
                return "" + this.debugEnabled;
            }
            this.debugEnabled = item.booleanValue();
        } else if(item.is("EnableRenegotiation")) {
            if(item.isQuery()) {
                return "" + this.enableRenegotiation;
            }
            this.enableRenegotiation = item.booleanValue();
        } else if(item.is("PreferredDHGroupBits")) {
            if(item.isQuery()) {
                return "" + this.preferredDhGroupBits;
            }
            this.preferredDhGroupBits = item.intValue();
        } else if(item.is("SSLSecurityFlags")) {
            if(item.isQuery()) {
                return "" + this.sslSecurityFlags;
            }
            this.sslSecurityFlags = item.intValue();
        } else if(item.is("ALPNExtension")) {
            if(item.isQuery()) {
                return this.alpnExtension;
            }
            this.alpnExtension = item.stringValue();
        } else if(item.is("RecvALPNExtension") && item.isQuery()) {
            return this.portFilter != null ? this.portFilter.getReceivedAlpn() : "";
        } else if(item.is("CACertFilePaths")) {
            if(item.isQuery()) {
                return this.caCertFilePaths;
            }
            this.caCertFilePaths = item.stringValue();
        } else if(item.is("SSLServerCACerts")) {
            if(item.isQuery()) {
                return this.sslServerCaCerts;
            }
            this.sslServerCaCerts = item.stringValue();
        } else if(item.is("SSLCACerts")) {
            if(item.isQuery()) {
                return this.sslCaCerts;
            }
            this.sslCaCerts = item.stringValue();
        } else if(item.is("HostName")) {
            if(item.isQuery()) {
                return this.hostName;
            }
            this.hostName = item.stringValue();
        } else if(item.is("CheckTrustedAuthType") && item.isQuery()) {
            if(this.portFilter != null) {
                Hashtable negotiated = this.portFilter.getNegotiatedInfo();
                if(negotiated.containsKey("SSLNegotiatedKeyExchange")) {
                    return (String)MapUtil.get(negotiated, "SSLNegotiatedKeyExchange");
                }
            }

            return "";
        } else {
            return super.config(item);
        }
        return "";
    }

    private void checkStarted() {
        // SendManagerException is thrown here without a throws clause, so it is unchecked and
        // reaches writeData callers directly.
        if(this.portFilter == null) {
            throw new SendManagerException("SSLPortFilter is not Initialized. Please call StartSSL first.");
        }
    }

    private void applyConfig() {
        if(this.portFilter == null) {
            // Client mode and security flags are fixed at creation; every later call only
            // re-copies the settings below.
            this.portFilter = new SslPortFilter(this.clientMode, this.sslSecurityFlags);
            this.portFilter.setHandler(this);
        }

        this.portFilter.setVerifyPeer(this.verifyPeer);
        this.portFilter.setAllowedHosts(this.allowedHosts);
        this.portFilter.setSignatureAlgorithms(this.signatureAlgorithms);
        this.portFilter.setEllipticCurves(this.ellipticCurves);
        this.portFilter.setKeyShareGroups(this.keyShareGroups);
        this.portFilter.setSignatureSchemes(this.sigSchemes);
        this.portFilter.setNamedGroups(this.namedGroups);
        this.portFilter.setMaxRecordSize(this.maxRecordSize);
        this.portFilter.setCredentials(this.credentials);
        this.portFilter.setAllowPlatformAes(this.allowPlatformAes);
        this.portFilter.setAllowWeakDhKeys(this.allowWeakDhKeys);
        this.portFilter.setReuseSslSession(this.reuseSslSession);
        this.portFilter.setIncludeCertChain(this.sslIncludeCertChain);
        this.portFilter.setLogSslPackets(this.logSslPackets);
        this.portFilter.setDebugEnabled(this.debugEnabled);
        this.portFilter.setEnableRenegotiation(this.enableRenegotiation);
        this.portFilter.setPreferredDhGroupBits(this.preferredDhGroupBits);
        this.portFilter.setAlpnExtension(this.alpnExtension);
        this.portFilter.setCaCertFilePaths(this.caCertFilePaths);
        this.portFilter.setServerCaCerts(this.sslServerCaCerts);
        this.portFilter.setTrustManager(this.trustManager);
        this.portFilter.setCaCerts(this.sslCaCerts);
        this.portFilter.setHostName(this.hostName);
    }

    @Override
    public void onError(int code, String message) {
        if(this.listener != null) {
            this.listener.onError(code, message);
        }

    }

    /**
     * deliverData and deliverRawData are the hooks that receive and send use; each drops its data
     * without a listener.
     */
    public void deliverData(byte[] buffer, int offset, int length) {
        if(this.listener != null) {
            this.listener.onData(buffer, offset, length);
        }

    }

    public void deliverRawData(byte[] buffer, int offset, int length) {
        if(this.listener != null) {
            this.listener.onRawData(buffer, offset, length);
        }

    }

    public void beginHandshake() {
        this.handshaking = true;
        if(this.listener != null) {
            this.listener.onHandshakeStart();
        }

    }

    public void endHandshake() {
        this.handshaking = false;
        if(this.listener != null) {
            this.listener.onHandshakeEnd();
        }

    }

    @Override
    public void onCertificate(byte[] certificate, String subject, String issuer, String status, boolean[] accept) {
        // Without a listener nothing runs, including the pinned check, so accept keeps the value
        // it came in with.
        if(this.listener != null) {
            // a matching pinned peer certificate is accepted before the listener is asked
            if(this.peerCredentials != null && !accept[0]) {
                byte[] expected = this.peerCredentials.getEncoded();
                // An empty encoded pin never matches, and the arrays must agree in full length and
                // content.
                if(expected.length > 0 && java.util.Arrays.equals(expected, certificate)) {
                    accept[0] = true;
                }
            }

            // In client mode the peer is the server, so its certificate goes to
            // onServerCertificate; otherwise it goes to onClientCertificate.
            if(this.clientMode) {
                this.listener.onServerCertificate(certificate, subject, issuer, status, accept);
            } else {
                this.listener.onClientCertificate(certificate, subject, issuer, status, accept);
            }
        }

    }

    @Override
    public void onMessage(String message) {
        if(this.listener != null) {
            this.listener.onMessage(message);
        }

    }

    @Override
    public int receive(byte[] buffer, int offset, int length) throws SendManagerException {
        this.deliverData(buffer, offset, length);
        return length;
    }

    @Override
    public void send(byte[] buffer, int offset, int length, int option, int flags) throws SendManagerException {
        this.deliverRawData(buffer, offset, length);
    }

    @Override
    public void onRecord(byte[] record) {
    }

    @Override
    public void onException(SendManagerException exception) {
        this.onError(exception.getCode(), exception.getMessage());
    }

    @Override
    public void onHandshakeStart() {
        this.beginHandshake();
    }

    @Override
    public void onHandshakeEnd(boolean completed) {
        this.endHandshake();
    }

    @Override
    public void onClose() {
        this.handleConnectionClosed();
    }
}
