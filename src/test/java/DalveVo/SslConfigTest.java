/*
 * Runs a TLS client SslConfig and server SslConfig against each other in memory, with no socket.
 * Each Peer collects the records its side emits, and shuttle feeds them across with deliverTo
 * until both sides are quiet; this drives the handshake and then carries application data. A
 * PKCS12 key store made with the JDK's keytool supplies the server certificate. The client either
 * trusts that certificate through its PEM form or, given an empty CA list, must refuse it unless
 * its listener accepts.
 */
package DalveVo;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import org.junit.*;
import org.junit.rules.TemporaryFolder;

public class SslConfigTest {
    @ClassRule
    public static TemporaryFolder folder = new TemporaryFolder();
    private static CertificateData serverCert;
    private static String serverPem;

    /** One side: keeps what its SslConfig puts on the wire and what it decrypts. */
    static class Peer implements SslListener {
        /**
         * The Peer itself is the listener, so every callback lands in the fields below.
         */
        final SslConfig ssl = new SslConfig(this, null);
        /**
         * wire receives records ready to send to the other side, and data receives decrypted
         * application bytes.
         */
        final ByteArrayOutputStream wire = new ByteArrayOutputStream();
        final ByteArrayOutputStream data = new ByteArrayOutputStream();
        boolean handshakeDone;
        boolean acceptAny;
        String certStatus;
        String error;

        public void onError(int code, String message) { error = message; }
        public void onData(byte[] b, int off, int len) { data.write(b, off, len); }
        public void onRawData(byte[] b, int off, int len) { wire.write(b, off, len); }
        public void onHandshakeStart() { }
        public void onHandshakeEnd() { handshakeDone = true; }
        public void onServerCertificate(byte[] c, String subject, String issuer, String status, boolean[] accept) {
            certStatus = status;
            // The OR keeps a true already set by SslConfig and adds acceptance only when acceptAny
            // is on.
            accept[0] |= acceptAny;
        }
        public void onClientCertificate(byte[] c, String subject, String issuer, String status, boolean[] accept) { }
        public void onMessage(String message) { }

        /** Hands this side's wire bytes to the other side; false when there were none. */
        boolean deliverTo(Peer other) {
            byte[] bytes = wire.toByteArray();
            // Resetting before handing the bytes over ensures the same records are never delivered
            // twice.
            wire.reset();
            if (bytes.length > 0) {
                // RECEIVED marks the bytes as incoming records for the other side to process.
                other.ssl.writeData(bytes, 0, bytes.length, DataTransport.RECEIVED);
            }
            return bytes.length > 0;
        }
    }

    @BeforeClass
    public static void makeServerCertificate() throws Exception {
        File keytool = new File(System.getProperty("java.home"), "bin/keytool");
        // Without an executable keytool the class is skipped rather than failed.
        Assume.assumeTrue("keytool of the JDK", keytool.canExecute());
        File store = new File(folder.getRoot(), "server.p12");
        // An EC key for CN=localhost with a matching DNS subject alternative name, valid for 2
        // days.
        Process process = new ProcessBuilder(keytool.getPath(), "-genkeypair", "-alias", "server", "-keyalg", "EC",
            "-dname", "CN=localhost", "-ext", "SAN=dns:localhost", "-validity", "2", "-storetype", "PKCS12",
            "-keystore", store.getPath(), "-storepass", "secret1", "-keypass", "secret1").inheritIO().start();
        assertEquals(0, process.waitFor());
        serverCert = new CertificateData("PKCS12", store.getPath(), "secret1");
        // The MIME encoder breaks the encoded certificate into lines for the PEM block.
        serverPem = "-----BEGIN CERTIFICATE-----\n" + Base64.getMimeEncoder().encodeToString(serverCert.getEncoded())
            + "\n-----END CERTIFICATE-----\n";
    }

    private static Peer[] pair(String clientCas) {
        Peer client = new Peer();
        Peer server = new Peer();
        // Only the server gets the certificate and offers h2, while the client offers h2 and
        // http/1.1, so RecvALPNExtension is later expected to be h2.
        server.ssl.setClientMode(false);
        server.ssl.setCredentials(serverCert);
        server.ssl.config("ALPNExtension=h2");
        client.ssl.config("SSLCACerts=" + clientCas);
        client.ssl.config("CACertFilePaths=");
        // HostName localhost matches the certificate's CN and SAN.
        client.ssl.config("HostName=localhost");
        client.ssl.config("ALPNExtension=h2,http/1.1");
        server.ssl.start();
        client.ssl.start();
        return new Peer[] {client, server};
    }

    private static void shuttle(Peer client, Peer server) {
        // The non-short-circuit | makes both sides deliver in every round; with || the server
        // would be skipped whenever the client had bytes. The loop stops after a round that moves
        // nothing.
        while (client.deliverTo(server) | server.deliverTo(client)) {
        }
    }

    @Test
    public void pairExchangesDataOverTls() {
        Peer[] peers = pair(serverPem);
        Peer client = peers[0];
        Peer server = peers[1];
        shuttle(client, server);
        assertTrue(client.handshakeDone && server.handshakeDone);
        // An empty status means the certificate checked out against the PEM given as the client's
        // CA.
        assertEquals("", client.certStatus);
        assertEquals("h2", client.ssl.config("RecvALPNExtension"));
        assertNotEquals("", client.ssl.config("CheckTrustedAuthType"));

        // The four-argument writeData sends application data; shuttle then carries it across so it
        // reaches the other side's data.
        client.ssl.writeData("ping".getBytes(StandardCharsets.UTF_8), 0, 4);
        shuttle(client, server);
        server.ssl.writeData("pong!".getBytes(StandardCharsets.UTF_8), 0, 5);
        shuttle(client, server);
        assertEquals("ping", server.data.toString(StandardCharsets.UTF_8));
        assertEquals("pong!", client.data.toString(StandardCharsets.UTF_8));
        assertFalse(client.wire.toString(StandardCharsets.ISO_8859_1).contains("pong"));
    }

    @Test
    public void untrustedServerIsRefusedUnlessListenerAccepts() {
        // With no CA the server's certificate is untrusted: the status is set, onError fires, and
        // shuttle ends in a SendManagerException before the client finishes its handshake.
        Peer[] peers = pair("");
        try {
            shuttle(peers[0], peers[1]);
            fail(peers[0].certStatus + " " + peers[0].handshakeDone + " " + peers[1].handshakeDone+ " " + peers[0].error);
        } catch (SendManagerException e) {
            assertFalse(peers[0].certStatus.isEmpty());
            assertNotNull(peers[0].error);
            assertFalse(peers[0].handshakeDone);
        }

        peers = pair("");
        // A fresh pair in which the listener accepts anyway lets the handshake complete.
        peers[0].acceptAny = true;
        shuttle(peers[0], peers[1]);
        assertTrue(peers[0].handshakeDone);
    }
}
