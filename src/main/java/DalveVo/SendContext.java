package DalveVo;

/**
 * One multipart upload: the object it stores and the upload id the service gave it.
 */
class SendContext {
    /**
     * The bucket and key name the object being stored.
     */
    String bucket;
    String key;
    String uploadId;
}
