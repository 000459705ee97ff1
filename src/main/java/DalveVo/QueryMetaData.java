package DalveVo;

/**
 * What a result tells about itself as a whole: results of this driver are read-only.
 */
public class QueryMetaData {
    public boolean isReadOnly() {
        // This is always true: no result of this driver can be updated.
        return true;
    }
}
