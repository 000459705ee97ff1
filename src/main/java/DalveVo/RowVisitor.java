package DalveVo;

/**
 * Keeps each row it sees and writes them all to the operation's output once the page is read.
 */
class RowVisitor implements ProcedureArgumentVisitor {
    private final RowBuffer rows;

    RowVisitor(RowBuffer rows) {
        this.rows = rows;
    }

    @Override
    public void visit(ProcedureArgument argument) throws MetadataException {
        for (ConnectionInfo row : rows) {
            argument.writeRow(row);
        }
        rows.clear();
    }

    @Override
    public void visitRow(SessionContext context) throws MetadataException {
        rows.add(context.getCurrentItem());
    }
}
