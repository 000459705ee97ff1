package DalveVo;

/**
 * One part of a multipart upload, read and waiting to be sent: data[0..length).
 */
class SendRequest {
    int partNumber;
    byte[] data;
    int length;
}
