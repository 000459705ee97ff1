/*
 * Connects ShellTerminalSession to a loopback Apache MINA SSHD server. The server's TestShell asks
 * for a second password, greets with ANSI bold and the terminal type, then echoes lines. The
 * session helper sets the SSH credentials, pins the server's host-key fingerprint and configures
 * the prompts, so connect returns only after the extra password is answered and the $ prompt is
 * seen. The tests then send a command and pump processIncoming until the prompt returns, or check
 * the errors for a refused extra password and for a different host key.
 */
package DalveVo;

import static org.junit.Assert.*;

import java.io.*;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import org.apache.sshd.common.config.keys.KeyUtils;
import org.apache.sshd.common.keyprovider.KeyPairProvider;
import org.apache.sshd.server.Environment;
import org.apache.sshd.server.ExitCallback;
import org.apache.sshd.server.SshServer;
import org.apache.sshd.server.channel.ChannelSession;
import org.apache.sshd.server.command.Command;
import org.junit.*;

public class ShellTerminalSessionTest {
    private static SshServer server;
    /**
     * Fingerprint of the generated host key, given to each session as the only key to accept.
     */
    private static String fingerprint;

    /** The shell of the loopback MINA server: asks a password, then answers "echo" lines. */
    static class TestShell implements Command, Runnable {
        private InputStream in;
        private OutputStream out;
        private ExitCallback exit;
        private String term;

        public void setInputStream(InputStream in) { this.in = in; }
        public void setOutputStream(OutputStream out) { this.out = out; }
        public void setErrorStream(OutputStream err) { }
        public void setExitCallback(ExitCallback exit) { this.exit = exit; }
        public void destroy(ChannelSession channel) { }

        public void start(ChannelSession channel, Environment env) {
            // TERM from the channel environment is put into the greeting, so the test can see the
            // terminal type the client requested.
            term = env.getEnv().get(Environment.ENV_TERM);
            // start returns at once, and the dialogue runs on its own thread.
            new Thread(this).start();
        }

        private void write(String text) throws IOException {
            // ISO-8859-1 maps each char to one byte, so the escape codes pass through unchanged.
            out.write(text.getBytes(StandardCharsets.ISO_8859_1));
            out.flush();
        }

        public void run() {
            try {
                BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.ISO_8859_1));
                write("Password: ");
                // A wrong answer makes the shell write Denied and exit with status 1, before any $
                // prompt.
                if (!"s3cret".equals(reader.readLine())) {
                    write("Denied\r\n");
                    exit.onExit(1);
                    return;
                }
                write("\u001B[1mWelcome\u001B[0m, terminal " + term + "\r\n$ ");
                for (String line; (line = reader.readLine()) != null; ) {
                    // Each line is echoed back with a leading echo removed, followed by a fresh
                    // prompt.
                    write(line.replaceFirst("^echo ", "") + "\r\n$ ");
                }
            } catch (IOException e) {
                // Status 2 marks a read or write failure.
                exit.onExit(2);
            }
        }
    }

    @BeforeClass
    public static void startServer() throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("EC");
        // A fresh 256-bit EC key for this run; its public part gives the fingerprint.
        generator.initialize(256);
        KeyPair hostKey = generator.generateKeyPair();
        fingerprint = KeyUtils.getFingerPrint(hostKey.getPublic());
        server = SshServer.setUpDefaultServer();
        server.setHost("127.0.0.1");
        // Port 0 lets the server take a free port, which tests read back through getPort.
        server.setPort(0);
        server.setKeyPairProvider(KeyPairProvider.wrap(hostKey));
        // Only alice with pw passes SSH authentication; the shell's s3cret is a separate in-band
        // password.
        server.setPasswordAuthenticator((user, password, session) -> "alice".equals(user) && "pw".equals(password));
        server.setShellFactory(channel -> new TestShell());
        server.start();
    }

    @AfterClass
    public static void stopServer() throws IOException {
        server.stop();
    }

    private static ShellTerminalSession session(StringBuilder output, String extraPassword) {
        SessionListener listener = new SessionListener() {
            public void onInfo(int level, String message) { }
            public void onWarning(int level, String message) { }
            public void onError(int level, String message) { }
            public void onBytes(byte[] data) { }
            public void onOutput(byte[] data) { output.append(ByteText.toText(data)); }
        };
        ShellTerminalSession session = new ShellTerminalSession(listener, null);
        session.config("SSHUser=alice");
        session.config("SSHPassword=pw");
        session.config("SSHAcceptServerHostKey=" + fingerprint);
        session.config("Timeout=10");
        session.config("ShellPrompt=$");
        // When Password: appears, the session answers with extraPassword; ShellPrompt $ marks the
        // shell as ready.
        session.config("ExtraPasswordPrompt=Password:");
        session.config("ExtraPassword=" + extraPassword);
        return session;
    }

    @Test
    public void runsCommandAfterAnsweringPasswordPrompt() {
        StringBuilder output = new StringBuilder();
        ShellTerminalSession session = session(output, "s3cret");
        // StripANSI removes the bold escape codes, leaving the plain greeting text.
        session.config("StripANSI=true");
        session.connect("127.0.0.1", server.getPort());
        try {
            // the prompt was awaited, the password prompt answered, the PTY asked as vt100
            assertTrue(output.toString(), output.toString().endsWith("Welcome, terminal vt100\r\n$ "));
            output.setLength(0);
            session.send("echo hello world\r\n".getBytes(StandardCharsets.ISO_8859_1));
            // The reply can arrive in several reads, so incoming data is processed until the
            // prompt ends the output.
            while (!output.toString().endsWith("$ ")) {
                session.processIncoming();
            }
            assertEquals("hello world\r\n$ ", output.toString());
        } finally {
            session.disconnect();
        }
    }

    @Test
    public void failsWhenShellClosesBeforePromptOrHostKeyDiffers() {
        StringBuilder output = new StringBuilder();
        // wrong fails the shell's password check, so the shell closes before ever writing a
        // prompt.
        ShellTerminalSession session = session(output, "wrong");
        try {
            session.connect("127.0.0.1", server.getPort());
            fail();
        } catch (SendManagerException e) {
            // The test expects code 105 for this case, and the Denied text has still been passed
            // to onOutput.
            assertEquals(105, e.getCode());
            assertTrue(output.toString().contains("Denied"));
        }
        // A fingerprint that does not match the server's host key makes connect fail with a
        // message mentioning the key.
        session.config("SSHAcceptServerHostKey=SHA256:other");
        try {
            session.connect("127.0.0.1", server.getPort());
            fail();
        } catch (SendManagerException e) {
            assertTrue(e.getMessage(), e.getMessage().toLowerCase().contains("key"));
        }
    }
}
