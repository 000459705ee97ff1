package DalveVo;

import java.util.Hashtable;

/**
 * Wraps another visitor for cursor paging: the deepest paged depth whose row reports a next-page
 * token (nextPageToken_<depth>, unless continuePagination_<depth> is false) is read next, from
 * that token.
 */
class CursorPaginationVisitor implements ProcedureArgumentVisitor {
    private final ProcedureArgumentVisitor delegate;
    private int lastDepth = 0;
    private String lastToken;

    CursorPaginationVisitor(ProcedureArgumentVisitor delegate) {
        this.delegate = delegate;
    }

    @Override
    public void visit(ProcedureArgument argument) throws MetadataException {
        if (lastDepth > 0) {
            QueryUtil.setNextPage(argument, lastToken, lastDepth);
        }
        delegate.visit(argument);
    }

    @Override
    @SuppressWarnings("unchecked")
    public void visitRow(SessionContext context) throws MetadataException {
        Hashtable<Integer, PaginationInfo> infos = (Hashtable<Integer, PaginationInfo>) SettingsParser.get(SettingsParser.getSettings(context),
                "PaginationDepthToPaginationObjectInfoMap");
        if (infos != null) {
            ConnectionInfo item = context.getCurrentItem();
            for (int depth : infos.keySet()) {
                String token = item.getValue("nextPageToken_" + depth);
                if (depth > lastDepth && !MapUtil.isEmpty(token) && MapUtil.toBoolean(item.getValue("continuePagination_" + depth), true)) {
                    lastDepth = depth;
                    lastToken = token;
                }
            }
        }
        delegate.visitRow(context);
    }
}
