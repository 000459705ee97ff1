package DalveVo;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.regex.Pattern;
import org.apache.sshd.client.SshClient;
import org.apache.sshd.client.channel.ChannelShell;
import org.apache.sshd.client.session.ClientSession;
import org.apache.sshd.common.channel.ChannelPipedInputStream;
import org.apache.sshd.common.channel.PtyMode;
import org.apache.sshd.common.config.keys.KeyUtils;

/**
 * An SSH-2 client (over Apache MINA sshd) that connects, checks the host key, authenticates with
 * a password and drives one session channel. Subclasses receive the log, raw byte and output
 * events through the on* and handleOutput hooks.
 */
public class SshShellClient {
    static final byte[] EMPTY_BYTES = SystemConstants.EMPTY_BYTES;
    private static final Pattern ANSI = Pattern.compile("\u001B(\\[[0-?]*[ -/]*[@-~]|\\][^\u0007\u001B]*(\u0007|\u001B\\\\)|[@-Z\\\\-_])");

    protected final Object sessionLock = new Object();
    protected boolean usePty;
    protected String terminalType;
    protected int terminalColumns;
    protected int terminalRows;
    protected int terminalPixelWidth;
    /** The encoded terminal modes of pty-req (RFC 4254 §8): opcode byte, uint32 value, ..., 0. */
    protected byte[] terminalModes;
    protected ChannelShell sessionChannel;
    protected volatile boolean promptSeen;
    private String host;
    private int port;
    private String user;
    private String password;
    private String acceptServerHostKey;
    private int timeout;
    private boolean stripAnsi;
    private SshClient client;
    private ClientSession session;

    /** The owner and options are the subclass's: the base keeps neither. */
    public SshShellClient(Object owner, Object options) {
        resetSettings();
    }

    private void resetSettings() {
        host = "";
        port = 22;
        user = "";
        password = "";
        acceptServerHostKey = "";
        timeout = 60;
        stripAnsi = false;
        usePty = true;
        terminalType = "vt100";
        terminalColumns = 80;
        terminalRows = 24;
        terminalPixelWidth = 0;
        terminalModes = new byte[] {0};
        promptSeen = false;
    }

    /** The base raises no events of its own; subclasses keep the handler they understand. */
    public void setHandler(Object handler) {
    }

    /** Closes the connection and restores every setting to its default. */
    public void reset() {
        disconnect();
        resetSettings();
    }

    /**
     * Queries ("Name") or sets ("Name=value") a setting, e.g. "SSHUser=alice".
     */
    public String config(String setting) {
        return getOrSetOption(new OptionRequest(setting));
    }

    /**
     * The connection settings: SSHHost, SSHPort, SSHUser, SSHPassword, SSHAcceptServerHostKey (the
     * SHA256 fingerprint of the server key, or * for any key), Timeout (seconds), TerminalCols,
     * TerminalRows.
     */
    protected String getOrSetOption(OptionRequest option) {
        if (option.is("SSHHost")) {
            if (option.isQuery()) {
                return host;
            }
            host = option.getValue();
        } else if (option.is("SSHPort")) {
            if (option.isQuery()) {
                return "" + port;
            }
            port = option.intValue();
        } else if (option.is("SSHUser")) {
            if (option.isQuery()) {
                return user;
            }
            user = option.getValue();
        } else if (option.is("SSHPassword")) {
            if (option.isQuery()) {
                return password;
            }
            password = option.getValue();
        } else if (option.is("SSHAcceptServerHostKey")) {
            if (option.isQuery()) {
                return acceptServerHostKey;
            }
            acceptServerHostKey = option.getValue();
        } else if (option.is("Timeout")) {
            if (option.isQuery()) {
                return "" + timeout;
            }
            timeout = option.intValue();
        } else if (option.is("TerminalCols")) {
            if (option.isQuery()) {
                return "" + terminalColumns;
            }
            terminalColumns = option.intValue();
        } else if (option.is("TerminalRows")) {
            if (option.isQuery()) {
                return "" + terminalRows;
            }
            terminalRows = option.intValue();
        } else {
            throw new SendManagerException(101, "Unknown setting: " + option.getName());
        }
        return "";
    }

    /** Connects to host:port and runs initSession(). */
    public void connect(String host, int port) {
        this.host = host;
        this.port = port;
        initSession();
    }

    /**
     * Opens the TCP connection, does the SSH-2 key exchange, checks the server's host key and
     * authenticates the user with the password.
     */
    protected void initSession() {
        promptSeen = false;
        disconnect();
        client = SshClient.setUpDefaultClient();
        client.setServerKeyVerifier((s, address, key) -> {
            String fingerprint = KeyUtils.getFingerPrint(key);
            boolean accepted = "*".equals(acceptServerHostKey) || fingerprint.equals(acceptServerHostKey);
            if (accepted) {
                onLogInfo(1, "Server host key accepted: " + fingerprint);
            } else {
                onLogError(1, "Server host key rejected: " + fingerprint);
            }
            return accepted;
        });
        client.start();
        try {
            onLogInfo(1, "Connecting to " + host + ":" + port);
            session = client.connect(user, host, port).verify(timeout, TimeUnit.SECONDS).getSession();
            session.addPasswordIdentity(password);
            session.auth().verify(timeout, TimeUnit.SECONDS);
            onLogInfo(1, "Authenticated as " + user);
        } catch (IOException e) {
            throw new SendManagerException(e);
        }
    }

    /** Creates a session channel; the channel is opened by sendChannelRequest. */
    protected ChannelShell openChannel(String type) {
        if (session == null) {
            throw new SendManagerException(102, "Not connected.");
        }
        try {
            ChannelShell channel = session.createShellChannel();
            channel.setRedirectErrorStream(true);
            channel.setUsePty(false);
            return channel;
        } catch (IOException e) {
            throw new SendManagerException(e);
        }
    }

    /** Asks for a PTY; modes holds the encoded terminal modes, one char per byte. */
    protected void sendPtyRequest(ChannelShell channel, String term, int columns, int rows, int pixelWidth, String modes) {
        byte[] encoded = ByteText.toBytes(modes);
        Map<PtyMode, Integer> map = new LinkedHashMap<>();
        for (int i = 0; i + 5 <= encoded.length && encoded[i] != 0; i += 5) {
            PtyMode mode = PtyMode.fromInt(encoded[i] & 0xFF);
            if (mode != null) {
                map.put(mode, ByteUtil.toInt(encoded, i + 1, 4));
            }
        }
        channel.setUsePty(true);
        channel.setPtyType(term);
        channel.setPtyColumns(columns);
        channel.setPtyLines(rows);
        channel.setPtyWidth(pixelWidth);
        channel.setPtyHeight(0);
        channel.setPtyModes(map);
    }

    /**
     * Sends a channel request and waits for the channel to open. Only "shell" is supported: the
     * pty-req set before is sent just ahead of it.
     */
    protected void sendChannelRequest(ChannelShell channel, String type, String data) {
        if (!"shell".equals(type)) {
            throw new SendManagerException(103, "Unsupported channel request: " + type);
        }
        try {
            channel.open().verify(timeout, TimeUnit.SECONDS);
            ((ChannelPipedInputStream) channel.getInvertedOut()).setTimeout(TimeUnit.SECONDS.toMillis(timeout));
        } catch (IOException e) {
            throw new SendManagerException(e);
        }
    }

    /** Sends window-change with the terminal size (the pixel height is not kept: 0). */
    protected void sendWindowChange(ChannelShell channel, int columns, int rows, int pixelWidth) {
        if (channel == null) {
            return;
        }
        try {
            channel.sendWindowChange(columns, rows, 0, pixelWidth);
        } catch (IOException e) {
            throw new SendManagerException(e);
        }
    }

    /**
     * Waits for output of the shell and hands it to onBytesReceived and handleOutput. Throws
     * SendManagerException when the channel closes or no output comes within the timeout.
     */
    public void processIncoming() {
        if (sessionChannel == null) {
            throw new SendManagerException(102, "Not connected.");
        }
        InputStream in = sessionChannel.getInvertedOut();
        byte[] buffer = new byte[8192];
        int count;
        try {
            count = in.read(buffer);
        } catch (IOException e) {
            throw new SendManagerException(104, "No output from the server: " + e.getMessage());
        }
        if (count < 0) {
            throw new SendManagerException(105, "The channel was closed by the server.");
        }
        byte[] data = new byte[count];
        System.arraycopy(buffer, 0, data, 0, count);
        onBytesReceived(data);
        if (stripAnsi) {
            data = ByteText.toBytes(ANSI.matcher(ByteText.toText(data)).replaceAll(""));
        }
        handleOutput(data);
    }

    /** Ends the init: a session whose shell did not start is closed. */
    protected void endInit() {
        if (sessionChannel == null || !sessionChannel.isOpen()) {
            disconnect();
        }
    }

    /** Writes data to the shell's input. */
    public void send(byte[] data) {
        if (sessionChannel == null) {
            throw new SendManagerException(102, "Not connected.");
        }
        try {
            OutputStream out = sessionChannel.getInvertedIn();
            out.write(data);
            out.flush();
        } catch (IOException e) {
            throw new SendManagerException(e);
        }
    }

    /** Closes the channel, the session and the client. */
    public void disconnect() {
        try {
            if (client != null) {
                client.close();
            }
        } catch (IOException e) {
            onLogWarning(1, e.getMessage());
        }
        client = null;
        session = null;
        sessionChannel = null;
    }

    protected String getLineTerminator() {
        return "\r\n";
    }

    public boolean isStripAnsi() {
        return stripAnsi;
    }

    public void setStripAnsi(boolean stripAnsi) {
        this.stripAnsi = stripAnsi;
    }

    public void onLogInfo(int level, String message) {
    }

    public void onLogWarning(int level, String message) {
    }

    public void onLogError(int level, String message) {
    }

    /** The raw bytes received, before ANSI stripping. */
    public void onBytesReceived(byte[] data) {
    }

    /** The shell output. */
    public void handleOutput(byte[] data) {
    }
}
