package DalveVo;

/**
 * One part of a multipart upload, read and waiting to be sent.
 */
class SendRequest {
    /**
     * The part's number within its multipart upload.
     */
    int partNumber;
}
