package DalveVo;

/**
 * Sees the rows of a response one at a time (visitRow, with the row as the session's current
 * item), then the operation's argument once the page is read (visit).
 */
interface ProcedureArgumentVisitor {
    void visit(ProcedureArgument argument) throws MetadataException;

    /**
     * The row is not passed in; it is read from the context's current item.
     */
    void visitRow(SessionContext context) throws MetadataException;
}
