package DalveVo;

/**
 * Receives the progress and events of an upload component.
 */
public interface SendListener {
    /** Progress of an upload: percent done and bytes sent so far; setting cancel[0] stops it. */
    void onProgress(int percent, int bytesSent, boolean[] cancel);

    /**
     * An upload event (CloudSendManager.EVENT_*): the object, the bytes concerned, the ETag the
     * service returned, the upload id, and the part number ("" for the whole object).
     */
    void onEvent(int eventType, String bucket, String key, long size, String eTag, String uploadId, String partNumber);
}
