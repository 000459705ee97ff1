package DalveVo;

/**
 * One item of a result: its attributes, as a ConnectionInfo.
 */
class ResultItem {

    private final ConnectionInfo item;

    ResultItem(ConnectionInfo item) {
        this.item = item;
    }

    /** The item's attributes. */
    ConnectionInfo getSource() {
        return item;
    }
}
