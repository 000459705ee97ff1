package DalveVo;

/**
 * A part the service stored, with the ETag it returned for it.
 */
class SendResponse {
    /**
     * The part's number, matched with the ETag the service returned.
     */
    int partNumber;
    String eTag;
}
