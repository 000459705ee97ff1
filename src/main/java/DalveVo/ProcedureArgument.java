package DalveVo;

/**
 * The argument an operation's visitors are handed once a page is read: it takes the rows, and
 * records that another page is to be fetched (the offsets or tokens of the next page are kept in
 * its store, see QueryUtil).
 */
interface ProcedureArgument {
    Settings getSettings();

    /**
     * True asks for another page. QueryRequest keeps it as the session's nextPage object.
     */
    void setNextPage(boolean nextPage);

    void writeRow(ConnectionInfo row);
}
