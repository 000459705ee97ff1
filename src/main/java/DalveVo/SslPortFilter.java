/*
 * Builds a JDK SSLEngine in start from the settings stored by the setters and drives it in pump,
 * which loops over delegated tasks, wrap and unwrap until no step makes progress. Received bytes
 * build up in inbound and plaintext in pending; pending is wrapped only after finished has seen
 * the handshake end. Produced records leave through transport.send, decrypted data through
 * transport.receive, and every event goes to the handler. The handler and all settings are read
 * when start runs, so they must be set before it, and a setter changes nothing for an engine
 * already built.
 */
package DalveVo;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.GeneralSecurityException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import javax.net.ssl.SNIHostName;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLEngine;
import javax.net.ssl.SSLEngineResult;
import javax.net.ssl.SSLEngineResult.HandshakeStatus;
import javax.net.ssl.SSLException;
import javax.net.ssl.SSLParameters;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509ExtendedTrustManager;

/**
 * An in-memory TLS endpoint over the JDK's SSLEngine. Plaintext written to it goes out as TLS
 * records through DataTransport.send; records written with DataTransport.RECEIVED are decrypted
 * to DataTransport.receive. The JDK 17 engine has no per-connection setting for the signature
 * algorithms, curves, groups, DH keys, AES provider, session reuse, chain or renegotiation, nor
 * for the allowed hosts: those setters (the empty ones) change nothing.
 */
class SslPortFilter {
    private final boolean clientMode;
    private SslEventHandler handler;
    private DataTransport transport;
    private SSLEngine engine;
    /**
     * Received TLS bytes the engine has not consumed yet, kept readable from position to limit; a
     * partial record waits here for the rest.
     */
    private ByteBuffer inbound = ByteBuffer.allocate(0);
    /**
     * Plaintext waiting to be wrapped; it is flushed only once handshakeDone is true.
     */
    private final ByteArrayOutputStream pending = new ByteArrayOutputStream();
    private boolean handshakeDone;
    private boolean closed;
    private final Hashtable<String, String> negotiatedInfo = new Hashtable<>();
    private boolean verifyPeer = true;
    /**
     * Stays 0 unless setMaxRecordSize is called, and is passed to the engine as is.
     */
    private int maxRecordSize;
    private CertificateData credentials;
    private boolean logSslPackets;
    private boolean debugEnabled;
    private String alpnExtension = "";
    private String caCertFilePaths = "";
    private String serverCaCerts = "";
    private String caCerts = "";
    private String hostName = "";
    /**
     * Builds the standard chain checker from the CA list, which PeerChecker then wraps.
     */
    private TrustSettings trustManager = new TrustSettings();

    /** The security flags have no counterpart in the JDK engine. */
    public SslPortFilter(boolean clientMode, int securityFlags) {
        // securityFlags is not stored or read anywhere.
        this.clientMode = clientMode;
    }

    public void setHandler(SslEventHandler handler) {
        this.handler = handler;
    }

    /** Builds the engine and begins the handshake; in client mode the ClientHello goes out. */
    public void start(DataTransport transport) {
        this.transport = transport;
        try {
            SSLContext context = SSLContext.getInstance("TLS");
            // Without credentials no key managers are given. The null random source makes the JDK
            // use its default.
            context.init(credentials == null ? null : credentials.getKeyManagers(),
                new TrustManager[] {new PeerChecker(trustManager.create(trustedCas()))}, null);
            // The host name, with port -1, becomes the engine's peer host; it is needed for the
            // HTTPS identity check set below.
            engine = hostName.isEmpty() ? context.createSSLEngine() : context.createSSLEngine(hostName, -1);
            engine.setUseClientMode(clientMode);
            SSLParameters parameters = engine.getSSLParameters();
            if (!alpnExtension.isEmpty()) {
                // A comma list with optional spaces: "h2, http/1.1" gives the two entries "h2" and
                // "http/1.1".
                parameters.setApplicationProtocols(alpnExtension.split("\\s*,\\s*"));
            }
            if (clientMode && !hostName.isEmpty()) {
                parameters.setServerNames(List.of(new SNIHostName(hostName)));
                // The certificate is matched against hostName only when the peer is verified; null
                // turns the check off.
                parameters.setEndpointIdentificationAlgorithm(verifyPeer ? "HTTPS" : null);
            }
            // A server asks for a client certificate only when verifying, and does not require
            // one.
            parameters.setWantClientAuth(!clientMode && verifyPeer);
            parameters.setMaximumPacketSize(maxRecordSize);
            engine.setSSLParameters(parameters);
            // Both flags are reset so a second start on the same filter runs a fresh handshake.
            handshakeDone = false;
            closed = false;
            engine.beginHandshake();
            handler.onHandshakeStart();
            // A client engine needs a wrap first, so this pump sends the ClientHello; a server
            // engine finds no input and returns until records arrive.
            pump();
        } catch (GeneralSecurityException | IOException e) {
            // fail has already told the handler; the same exception is thrown to the caller.
            throw fail(e);
        }
    }

    /** Writes plaintext, or with flags DataTransport.RECEIVED, TLS records from the peer. */
    public void write(byte[] buffer, int offset, int length, int flags) {
        // Without the RECEIVED bit the bytes are plaintext to send.
        if ((flags & DataTransport.RECEIVED) == 0) {
            write(buffer, offset, length);
            return;
        }
        // A new buffer holds the leftover bytes followed by the new ones: 5 left plus 200 received
        // gives 205, read from 0 after flip.
        ByteBuffer joined = ByteBuffer.allocate(inbound.remaining() + length);
        joined.put(inbound).put(buffer, offset, length).flip();
        inbound = joined;
        pump();
    }

    /** Writes plaintext; it is held until the handshake is done. */
    public void write(byte[] buffer, int offset, int length) {
        // The bytes are always queued; pump decides whether they can be wrapped yet.
        pending.write(buffer, offset, length);
        pump();
    }

    public String getReceivedAlpn() {
        String protocol = engine == null ? null : engine.getApplicationProtocol();
        // Before start, or while no protocol is negotiated, the result is "".
        return protocol == null ? "" : protocol;
    }

    /** SSLNegotiatedKeyExchange: the auth type the peer's certificate was checked for. */
    public Hashtable getNegotiatedInfo() {
        return negotiatedInfo;
    }

    /**
     * Returns the exception rather than throwing it, so callers write "throw fail(e)" and the
     * compiler sees the path end.
     */
    private SendManagerException fail(Exception e) {
        SendManagerException error = new SendManagerException(e);
        handler.onException(error);
        return error;
    }

    /** Runs the engine until it needs more input; a failure sends its alert to the peer first. */
    private void pump() {
        try {
            boolean progress = true;
            // Each pass takes one step; the loop ends when a step moves no bytes or the peer
            // closed.
            while (progress && !closed) {
                HandshakeStatus status = engine.getHandshakeStatus();
                if (status == HandshakeStatus.NEED_TASK) {
                    // Delegated tasks run on the calling thread; progress stays true so the status
                    // is read again.
                    for (Runnable task; (task = engine.getDelegatedTask()) != null; ) {
                        task.run();
                    }
                } else if (status == HandshakeStatus.NEED_WRAP) {
                    // An empty source makes the engine produce only handshake or alert records.
                    progress = wrap(ByteBuffer.allocate(0));
                } else {
                    progress = unwrap();
                    // The engine needs more input and the handshake is over, so queued plaintext
                    // is sent now.
                    if (!progress && handshakeDone && pending.size() > 0) {
                        ByteBuffer data = ByteBuffer.wrap(pending.toByteArray());
                        pending.reset();
                        while (data.hasRemaining() && wrap(data)) {
                            // Sending counts as progress, so the loop tries another unwrap
                            // afterwards.
                            progress = true;
                        }
                    }
                }
            }
            // The peer's close_notify ends inbound; the closed flag makes onClose fire only once.
            if (engine.isInboundDone() && !closed) {
                closed = true;
                handler.onClose();
            }
        } catch (SSLException e) {
            try {
                // After a failure the engine may still want to wrap an alert; it is sent before
                // the error is raised, and a failure while doing so is kept as suppressed.
                while (engine.getHandshakeStatus() == HandshakeStatus.NEED_WRAP && wrap(ByteBuffer.allocate(0))) {
                }
            } catch (SSLException alertFailed) {
                e.addSuppressed(alertFailed);
            }
            throw fail(e);
        }
    }

    private boolean wrap(ByteBuffer data) throws SSLException {
        // One packet buffer is large enough for any single record the session produces.
        ByteBuffer out = ByteBuffer.allocate(engine.getSession().getPacketBufferSize());
        SSLEngineResult result = engine.wrap(data, out);
        if (out.position() > 0) {
            record(out.array(), 0, out.position());
            // The first byte of a record is its TLS content type, such as 22 for handshake or 23
            // for application data, and goes to send with the record.
            transport.send(out.array(), 0, out.position(), out.get(0) & 0xFF, 0);
        }
        finished(result);
        // A false result tells pump that the engine is waiting.
        return result.bytesConsumed() > 0 || result.bytesProduced() > 0;
    }

    private boolean unwrap() throws SSLException {
        // The position before unwrap marks where the consumed record starts, so exactly those
        // bytes are logged.
        int start = inbound.position();
        ByteBuffer out = ByteBuffer.allocate(engine.getSession().getApplicationBufferSize());
        SSLEngineResult result = engine.unwrap(inbound, out);
        if (result.bytesConsumed() > 0) {
            record(inbound.array(), start, result.bytesConsumed());
        }
        // The handshake end is reported before any data decrypted in the same step is delivered.
        finished(result);
        if (out.position() > 0) {
            transport.receive(out.array(), 0, out.position());
        }
        return result.bytesConsumed() > 0 || result.bytesProduced() > 0;
    }

    private void record(byte[] data, int offset, int length) {
        if (logSslPackets) {
            // The handler gets its own copy, independent of the engine buffers.
            byte[] copy = new byte[length];
            System.arraycopy(data, offset, copy, 0, length);
            handler.onRecord(copy);
        }
    }

    private void finished(SSLEngineResult result) {
        // Only the wrap or unwrap that completes the handshake reports FINISHED, so this runs once
        // per handshake.
        if (result.getHandshakeStatus() == HandshakeStatus.FINISHED) {
            handshakeDone = true;
            if (debugEnabled) {
                handler.onMessage("Handshake finished: " + engine.getSession().getProtocol() + " " + engine.getSession().getCipherSuite());
            }
            handler.onHandshakeEnd(true);
        }
    }

    /**
     * The CA certificates to verify the peer with: SSLCACerts (client mode) or SSLServerCACerts
     * (server mode), as PEM text or a file, else the first bundle of CACertFilePaths found.
     */
    private List<X509Certificate> trustedCas() throws IOException, GeneralSecurityException {
        // Client mode checks the server against caCerts; server mode checks clients against
        // serverCaCerts.
        String given = clientMode ? caCerts : serverCaCerts;
        byte[] data = null;
        if (!given.isEmpty()) {
            // Text with a PEM header is taken as certificates, anything else as a file path.
            data = given.contains("-----BEGIN") ? given.getBytes(StandardCharsets.US_ASCII) : Files.readAllBytes(Path.of(given));
        } else {
            // Paths are split on ";"; the first readable one is used and the rest ignored.
            for (String path : caCertFilePaths.split(";")) {
                if (!path.isEmpty() && Files.isReadable(Path.of(path))) {
                    data = Files.readAllBytes(Path.of(path));
                    break;
                }
            }
        }
        List<X509Certificate> certificates = new ArrayList<>();
        if (data != null) {
            // Every certificate in the data is read, not just the first.
            for (Object certificate : CertificateFactory.getInstance("X.509").generateCertificates(new ByteArrayInputStream(data))) {
                certificates.add((X509Certificate) certificate);
            }
        }
        return certificates;
    }

    /** Verifies the peer's chain, then lets the handler accept or refuse it. */
    private final class PeerChecker extends X509ExtendedTrustManager {
        private final X509ExtendedTrustManager pkix;

        PeerChecker(X509ExtendedTrustManager pkix) {
            this.pkix = pkix;
        }

        private void check(X509Certificate[] chain, String authType, boolean server, SSLEngine checked) throws CertificateException {
            // Recorded on every check, so the value is from the latest one.
            negotiatedInfo.put("SSLNegotiatedKeyExchange", authType);
            String status = "";
            // With verifyPeer off the chain is not checked and status stays empty.
            if (verifyPeer) {
                try {
                    if (server) {
                        pkix.checkServerTrusted(chain, authType, checked);
                    } else {
                        pkix.checkClientTrusted(chain, authType, checked);
                    }
                } catch (CertificateException e) {
                    // The failure's message becomes the status; a null message gives "null".
                    status = String.valueOf(e.getMessage());
                }
            }
            // The handler sees true when the chain verified or was not checked, and may change it
            // either way.
            boolean[] accept = {status.isEmpty()};
            // chain[0] is the peer's own certificate.
            handler.onCertificate(chain[0].getEncoded(), chain[0].getSubjectX500Principal().getName(),
                chain[0].getIssuerX500Principal().getName(), status, accept);
            if (!accept[0]) {
                // Throwing here makes the engine fail the handshake, and pump then sends the
                // alert.
                throw new CertificateException("Certificate not accepted: " + status);
            }
        }

        @Override
        public void checkClientTrusted(X509Certificate[] chain, String authType, SSLEngine checked) throws CertificateException {
            check(chain, authType, false, checked);
        }

        @Override
        public void checkServerTrusted(X509Certificate[] chain, String authType, SSLEngine checked) throws CertificateException {
            check(chain, authType, true, checked);
        }

        @Override
        public void checkClientTrusted(X509Certificate[] chain, String authType, Socket socket) throws CertificateException {
            // There is no socket here, so this filter's own engine is passed to the check.
            check(chain, authType, false, engine);
        }

        @Override
        public void checkServerTrusted(X509Certificate[] chain, String authType, Socket socket) throws CertificateException {
            check(chain, authType, true, engine);
        }

        @Override
        public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
            // This variant has no connection argument; the filter's engine is used so the HTTPS
            // identity check can still run.
            check(chain, authType, false, engine);
        }

        @Override
        public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
            check(chain, authType, true, engine);
        }

        @Override
        public X509Certificate[] getAcceptedIssuers() {
            // The issuer list comes from the wrapped checker, so it follows the configured CAs.
            return pkix.getAcceptedIssuers();
        }
    }

    public void setVerifyPeer(boolean verifyPeer) {
        this.verifyPeer = verifyPeer;
    }

    public void setAllowedHosts(String allowedHosts) {
    }

    public void setSignatureAlgorithms(String signatureAlgorithms) {
    }

    public void setEllipticCurves(String ellipticCurves) {
    }

    public void setKeyShareGroups(String keyShareGroups) {
    }

    public void setSignatureSchemes(String signatureSchemes) {
    }

    public void setNamedGroups(String namedGroups) {
    }

    /**
     * Read only by start, as the engine's maximum packet size.
     */
    public void setMaxRecordSize(int maxRecordSize) {
        this.maxRecordSize = maxRecordSize;
    }

    public void setCredentials(CertificateData credentials) {
        this.credentials = credentials;
    }

    public void setAllowPlatformAes(boolean allowPlatformAes) {
    }

    public void setAllowWeakDhKeys(boolean allowWeakDhKeys) {
    }

    public void setReuseSslSession(boolean reuseSslSession) {
    }

    public void setIncludeCertChain(boolean includeCertChain) {
    }

    public void setLogSslPackets(boolean logSslPackets) {
        this.logSslPackets = logSslPackets;
    }

    public void setDebugEnabled(boolean debugEnabled) {
        this.debugEnabled = debugEnabled;
    }

    public void setEnableRenegotiation(boolean enableRenegotiation) {
    }

    public void setPreferredDhGroupBits(int preferredDhGroupBits) {
    }

    public void setAlpnExtension(String alpnExtension) {
        this.alpnExtension = alpnExtension;
    }

    public void setCaCertFilePaths(String caCertFilePaths) {
        this.caCertFilePaths = caCertFilePaths;
    }

    public void setServerCaCerts(String serverCaCerts) {
        this.serverCaCerts = serverCaCerts;
    }

    public void setTrustManager(TrustSettings trustManager) {
        this.trustManager = trustManager;
    }

    public void setCaCerts(String caCerts) {
        this.caCerts = caCerts;
    }

    public void setHostName(String hostName) {
        this.hostName = hostName;
    }
}
