/*
 * Opens an interactive SSH shell channel with a pseudo-terminal. When a shell prompt text or a
 * regular expression is configured, initSession waits until the output shows that prompt. While
 * watching the output, it answers an extra user prompt and an extra password prompt by sending the
 * configured values with a line ending. Prompt settings are read and written as named options, and
 * log, byte and output events go to a SessionListener taken from the owner or a later handler.
 */
package DalveVo;

public class ShellTerminalSession extends SshShellClient {
    private byte[] shellPrompt;
    private byte[] extraUserPrompt;
    private byte[] extraUser;
    private byte[] extraPasswordPrompt;
    private byte[] extraPassword;
    private String shellPromptExpression;
    private ByteBuilder lineBuffer;
    /**
     * Stays null unless the owner or a handler implements SessionListener, and every callback
     * checks it.
     */
    private SessionListener listener;

    public ShellTerminalSession(Object owner, Object options) {
        super(owner, options);
        shellPrompt = EMPTY_BYTES;
        extraUserPrompt = EMPTY_BYTES;
        extraUser = EMPTY_BYTES;
        extraPasswordPrompt = EMPTY_BYTES;
        extraPassword = EMPTY_BYTES;
        shellPromptExpression = "";
        lineBuffer = new ByteBuilder();
        listener = null;
        if (owner instanceof SessionListener) {
            listener = (SessionListener) owner;
        }

        resetState();
    }

    /**
     * Clears the prompt settings and buffered output and restores a vt100 pseudo-terminal; runs at
     * construction and on reset.
     */
    private void resetState() {
        shellPrompt = EMPTY_BYTES;
        usePty = true;
        terminalType = "vt100";
        extraUserPrompt = EMPTY_BYTES;
        extraUser = EMPTY_BYTES;
        extraPasswordPrompt = EMPTY_BYTES;
        extraPassword = EMPTY_BYTES;
        shellPromptExpression = "";
        lineBuffer = new ByteBuilder();
    }

    @Override
    public void setHandler(Object handler) {
        if (handler instanceof SessionListener) {
            listener = (SessionListener) handler;
        }

        super.setHandler(handler);
    }

    @Override
    public void reset() {
        super.reset();
        resetState();
    }

    /**
     * A query returns the current value as text. A set stores the new value and returns an empty
     * string.
     */
    @Override
    protected String getOrSetOption(OptionRequest option) {
        if (option.is("ShellPrompt")) {
            if (option.isQuery()) {
                return ByteText.toText(shellPrompt);
            }

            shellPrompt = ByteText.toBytes(option.getValue());
        } else if (option.is("ShellPromptExpression")) {
            if (option.isQuery()) {
                return shellPromptExpression;
            }

            shellPromptExpression = option.getValue();
        } else if (option.is("ExtraUserPrompt")) {
            if (option.isQuery()) {
                return ByteText.toText(extraUserPrompt);
            }

            extraUserPrompt = ByteText.toBytes(option.getValue());
        } else if (option.is("ExtraUser")) {
            if (option.isQuery()) {
                return ByteText.toText(extraUser);
            }

            extraUser = ByteText.toBytes(option.getValue());
        } else if (option.is("ExtraPasswordPrompt")) {
            if (option.isQuery()) {
                return ByteText.toText(extraPasswordPrompt);
            }

            extraPasswordPrompt = ByteText.toBytes(option.getValue());
        } else if (option.is("ExtraPassword")) {
            if (option.isQuery()) {
                return ByteText.toText(extraPassword);
            }

            extraPassword = ByteText.toBytes(option.getValue());
        } else if (option.is("UpdateTerminalSize") && option.isQuery()) {
            if (usePty) {
                sendWindowChange(sessionChannel, terminalColumns, terminalRows, terminalPixelWidth);
            }
        } else {
            // The superclass handles every name other than StripANSI; a StripANSI query answers
            // True or False.
            if (!option.is("StripANSI")) {
                return super.getOrSetOption(option);
            }

            if (option.isQuery()) {
                return isStripAnsi() ? "True" : "False";
            }

            setStripAnsi(option.getBoolean());
        }

        return "";
    }

    @Override
    protected void initSession() {
        // sessionLock is held for the whole setup, and endInit runs in finally even after an early
        // return or a failure.
        synchronized (sessionLock) {
            try {
                super.initSession();
                sessionChannel = openChannel("session");
                if (usePty) {
                    sendPtyRequest(sessionChannel, terminalType, terminalColumns, terminalRows, terminalPixelWidth, ByteText.toText(terminalModes));
                }

                sendChannelRequest(sessionChannel, "shell", (String) null);
                // With neither a prompt text nor an expression there is nothing to wait for.
                if (shellPrompt.length <= 0 && (shellPromptExpression == null || shellPromptExpression.length() <= 0)) {
                    return;
                }

                // wait until the shell prompt has been seen
                while (!promptSeen) {
                    processIncoming();
                }

            } finally {
                endInit();
            }
        }
    }

    @Override
    public void onLogInfo(int level, String message) {
        if (listener != null) {
            listener.onInfo(level, message);
        }

    }

    @Override
    public void onLogWarning(int level, String message) {
        if (listener != null) {
            listener.onWarning(level, message);
        }

    }

    @Override
    public void onLogError(int level, String message) {
        if (listener != null) {
            listener.onError(level, message);
        }

    }

    @Override
    public void onBytesReceived(byte[] data) {
        if (listener != null) {
            listener.onBytes(data);
        }

    }

    @Override
    public void handleOutput(byte[] data) {
        if (listener != null) {
            listener.onOutput(data);
        }

        // The extra prompts are tested first, so a user or password prompt is answered before any
        // shell prompt check.
        if (shellPrompt.length > 0 || shellPromptExpression != null && shellPromptExpression.length() > 0) {
            lineBuffer.append(data);
            if (matchesPrompt(lineBuffer.getBytes(), extraUserPrompt)) {
                send(withLineEnding(extraUser));
            } else if (matchesPrompt(lineBuffer.getBytes(), extraPasswordPrompt)) {
                send(withLineEnding(extraPassword));
            } else {
                // Reached only when no extra prompt matched, and either the literal prompt or the
                // expression is enough to set promptSeen.
                promptSeen = matchesPrompt(lineBuffer.getBytes(), shellPrompt) || matchesPattern(lineBuffer.getBytes(), shellPromptExpression);
            }

            lineBuffer.consume(data);
        }

    }

    /**
     * The line terminator is added only when missing, so a value that already ends with it is sent
     * unchanged.
     */
    private byte[] withLineEnding(byte[] data) {
        String text = ByteText.toText(data);
        if (!text.endsWith(getLineTerminator())) {
            text = text + getLineTerminator();
        }

        return ByteText.toBytes(text);
    }

    /**
     * An empty prompt never matches, so unset extra prompts are ignored. On a miss, trailing
     * spaces (byte 32) are cut and the test is retried: output "host$  " matches "host$" after two
     * spaces go. Output made only of spaces is not retried.
     */
    private boolean matchesPrompt(byte[] output, byte[] prompt) {
        if (prompt.length <= 0) {
            return false;
        } else {
            boolean matched = ByteBuilder.endsWith(output, prompt);
            if (!matched) {
                // retry without trailing spaces
                int length;
                for (length = output.length; length > 0 && output[length - 1] == 32; --length) {
                }

                if (length > 0 && length < output.length) {
                    byte[] trimmed = new byte[length];
                    System.arraycopy(output, 0, trimmed, 0, length);
                    matched = ByteBuilder.endsWith(trimmed, prompt);
                }
            }

            return matched;
        }
    }

    /**
     * The expression is compiled case-insensitively on each call and may match anywhere in the
     * buffered text.
     */
    private boolean matchesPattern(byte[] output, String pattern) {
        return pattern != null && pattern.length() > 0 ? java.util.regex.Pattern.compile(pattern, java.util.regex.Pattern.CASE_INSENSITIVE).matcher(ByteText.toText(output)).find() : false;
    }
}
