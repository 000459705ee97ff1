/*
 * Adapts a generic send manager to a single upload flow. It supplies fresh request and response
 * objects and the three vectors the base class asks for, and keeps one option, OverwriteOnRename.
 * It rejects several other config names and forwards progress and event callbacks to the source
 * object when that object implements SendListener; those events carry bucket, key, size, ETag,
 * upload id and part number.
 */
package DalveVo;

import java.util.Vector;

public class MultipartUpload extends CloudSendManager <SendContext, SendRequest, SendResponse> {

    private Vector buffers = new Vector();

    private Vector parts = new Vector();

    private Vector pending = new Vector();

    private StateBuffers metrics = new StateBuffers();

    private CounterSet tracker = new CounterSet();

    private boolean overwriteOnRename;

    private SendListener listener = null;

    public MultipartUpload(Object source, Object file) {
        super(source, file, 3);
        // The listener is fixed at construction; if source does not implement SendListener, every
        // later progress and event callback is dropped.
        if (source instanceof SendListener)
            listener = (SendListener)source;

        // Called from both the constructor and reset, so a reset manager starts like a new one:
        // OverwriteOnRename true, with metrics and counters cleared.
        resetState();
    }

    private void resetState() {
        overwriteOnRename = true;
        metrics.reset();
        tracker.resetCounters();
    }

    @Override
    protected SendRequest newRequest() {
        return new SendRequest();
    }

    @Override
    protected SendResponse newResponse() {
        return new SendResponse();
    }

    @Override
    protected Vector getBuffers() {
        // Recreated on demand, so the base class gets a vector even if the field was set to null.
        if (buffers == null)
            buffers = new Vector();
        return buffers;
    }

    @Override
    protected Vector getParts() {
        if (parts == null)
            parts = new Vector();
        return parts;
    }

    @Override
    protected Vector getPending() {
        if (pending == null)
            pending = new Vector();
        return pending;
    }

    @Override
    public void reset() throws SendManagerException {
        super.reset();
        resetState();
    }

    @Override
    protected String getConfigValue(ConfigProperty field) throws SendManagerException {
        if (field.hasName("OverwriteOnRename")) {
            // A query returns the flag as "true" or "false" through string concatenation; a set
            // stores getBooleanValue and returns an empty string.
            if (field.isQuery())
                return overwriteOnRename + "";
            else
                overwriteOnRename = field.getBooleanValue();
            return "";
        }
        else if (field.hasName("EnableTransferAcceleration")
                 || field.hasName("UseTransferAcceleration")
                 || field.hasName("StorageClass") || field.hasName("ProductToken")
                 || field.hasName("UserToken")
                 || field.hasName("UseServerSideEncryption"))
            throw new SendManagerException(
                202,
                "Unknown config property name \"" + field.getName() + "\".");
        // Names not handled above go to the base class unchanged.
        return super.getConfigValue(field);
    }

    @Override
    public void onProgress(int percent, int bytesSent,
                           boolean[] cancel) {
        if (listener != null)
            listener.onProgress(
                percent,
                bytesSent,
                cancel);
    }

    @Override
    public void onEvent(
        int eventType,
        String bucket,
        String key,
        long size,
        String eTag,
        String uploadId,
        String partNumber) {
        if (listener != null)
            listener.onEvent(
                eventType,
                bucket,
                key,
                size,
                eTag,
                uploadId,
                partNumber);
    }

}
