package DalveVo;

import java.util.ArrayList;
import java.util.BitSet;
import java.util.Collections;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;

/**
 * Reads the rows of the table a query names: a temporary table from the session, a system table
 * through its script with the WHERE equalities on its inputs, or a GraphQL view page after page
 * through the SYS_DATA script. A view's operation is handed the query for that table (see
 * prepare) and writes one item per row, values as text; they are read as the columns' types.
 */
class TableScan extends RowIterator {
    private final QuerySession session;
    private final TableRef table;
    private final Binding[] columns;
    private final TempTable temporary;
    private final String script;
    private final ConnectionInfo input = new ConnectionInfo();
    private SelectStatement request;
    private SessionContext view;
    private Iterator<RowSource> page;
    private boolean morePages = true;

    private TableScan(QuerySession session, TableRef table, Binding[] columns, TempTable temporary, String script) {
        this.session = session;
        this.table = table;
        this.columns = columns;
        this.temporary = temporary;
        this.script = script;
    }

    /** The scan of a table; an error names a table that does not exist. Nothing is read yet. */
    static TableScan open(QuerySession session, TableRef table, ResolveContext context) throws Exception {
        // A temporary table exists only once something was inserted into it in this session. Its
        // columns come from its rows, not from the metadata provider.
        if (table.isTemporary()) {
            TempTable temporary = session.getTemporaryTable(table.getName());
            if (temporary == null) {
                throw ErrorFactory.create(ErrorCategory.SQL, "The table '{0}' does not exist: nothing was inserted into it.", table.getName());
            }
            return new TableScan(session, table, temporary.getColumns(), temporary, null);
        }
        String script = ScriptRunner.findScript(table.getName());
        // A script that is a procedure is not read as a system table. The table then goes the view
        // path through SYS_DATA.
        if (script != null && ScriptRunner.info(script).isProcedure()) {
            script = null;
        }
        // Columns are cached in the resolve context under the table's key, so a table named more
        // than once in a query asks the provider only once.
        String key = CatalogManager.keyOf(table);
        Binding[] columns = context.getTables().get(key);
        if (columns == null) {
            columns = session.getMetadataProvider().getColumns(table.getSchema(), table.getCatalog(), table.getName());
            if (columns == null) {
                throw ErrorFactory.create(ErrorCategory.SQL, "The table '{0}' does not exist.", table.getName());
            }
            context.getTables().put(key, columns);
        }
        return new TableScan(session, table, columns, null, script);
    }

    Binding[] getColumns() {
        return columns;
    }

    /**
     * Takes what the query asks of the table. A system table gets the values of WHERE equalities
     * on its inputs. A view gets a SelectStatement of its own: the columns the query reads, the
     * WHERE conjuncts on columns the view can filter on (other:filter or IsValidInWhere) with the
     * parameters' values in place, and the ORDER BY when it names only columns of the view. The
     * engine still evaluates the whole WHERE on the rows it gets.
     */
    void prepare(SelectStatement query, ExpressionFactory factory) throws Exception {
        if (temporary != null) {
            return;
        }
        if (script != null) {
            // Only top-level AND conjuncts are used as inputs. An equality inside an OR or NOT
            // sets nothing.
            for (Owner conjunct : SqlJunction.conjuncts(query.getWhere(), new ArrayList<>())) {
                setInput(conjunct, factory);
            }
            return;
        }
        // Built afresh on each prepare, so one scan's request never carries another query's
        // columns or conditions.
        request = new SelectStatement();
        request.setFrom(table);
        BitSet used = factory.getUsedColumns();
        // Bit i is the position of a column in columns, so every set bit must be below
        // columns.length.
        for (int i = used.nextSetBit(0); i >= 0; i = used.nextSetBit(i + 1)) {
            request.getColumns().add(new ColumnReference(table, columns[i].getName()));
        }
        ColumnLookup lookup = new ColumnLookup(columns);
        Hashtable<String, ColumnLookup> criteria = new Hashtable<>();
        criteria.put(StringUtil.toKey(table.getName()), lookup);
        WhereClauseFilter filter = new WhereClauseFilter(criteria, table, true);
        for (Owner conjunct : SqlJunction.conjuncts(query.getWhere(), new ArrayList<>())) {
            // rewrite returns the very same conjunct only when the view can filter on all of it. A
            // conjunct it changes is left out of the request, and the engine still applies it.
            if (filter.rewrite(conjunct) == conjunct) {
                // The request holds the parameters' values as literals, not parameter positions.
                Owner bound = bindParameters(conjunct, factory);
                request.setWhere(SqlJunction.and(request.getWhere(), bound));
            }
        }
        // Rewritten with ViewColumns, so the view's own name resolves to this scan's bindings. The
        // null parent makes the request the outermost scope.
        new QueryConditionRewriter(new ViewColumns(), false, TableScope.enter(null, request)).rewrite(request);
        boolean columnsOnly = true;
        // The ORDER BY is passed whole or not at all. One expression, or one name that is not a
        // column of this table, drops it. An empty ORDER BY adds nothing.
        for (OrderByItem item : query.getOrderBy()) {
            columnsOnly &= item.getExpression() instanceof ColumnReference && lookup.findBinding(item.getExpression().getName()) != null;
        }
        if (columnsOnly) {
            request.getOrderBy().addAll(query.getOrderBy());
        }
    }

    /** A condition with each parameter replaced by a literal of its value. */
    private static Owner bindParameters(Owner node, ExpressionFactory factory) throws Exception {
        if (node instanceof ParameterRef) {
            Object v = factory.valueOf(node);
            // The literal's type follows the Java value: null is NULL, Number is NUMBER, Boolean
            // is BOOLEAN, and anything else (dates too) goes as its toString text.
            ValueType type = v == null ? ValueType.NULL : v instanceof Number ? ValueType.NUMBER
                    : v instanceof Boolean ? ValueType.BOOLEAN : ValueType.STRING;
            return new Constant(null, false, new ValueReader(type, v == null ? null : v.toString()), ((ParameterRef) node).getPosition());
        }
        if (node instanceof Comparison) {
            Comparison c = (Comparison) node;
            Owner left = bindParameters(c.getLeft(), factory);
            Owner right = bindParameters(c.getRight(), factory);
            // An unchanged subtree is returned as the same object, so a caller can tell by
            // identity whether anything was bound.
            return left == c.getLeft() && right == c.getRight() ? c : new Comparison(left, c.getOperator(), c.getFlags(), right, c.getPosition());
        }
        if (node instanceof SqlJunction) {
            SqlJunction j = (SqlJunction) node;
            Owner left = bindParameters(j.getLeft(), factory);
            Owner right = bindParameters(j.getRight(), factory);
            return left == j.getLeft() && right == j.getRight() ? j : new SqlJunction(left, j.getOperator(), right);
        }
        if (node instanceof NotCondition) {
            Owner operand = bindParameters(((NotCondition) node).getOperand(), factory);
            return operand == ((NotCondition) node).getOperand() ? node : new NotCondition(operand);
        }
        if (node instanceof ValueList) {
            // Cloned so the original list keeps its parameters.
            Owner[] items = ((ValueList) node).getItems().clone();
            boolean changed = false;
            for (int i = 0; i < items.length; i++) {
                Owner item = bindParameters(items[i], factory);
                changed |= item != items[i];
                items[i] = item;
            }
            return changed ? new ValueList(items) : node;
        }
        // Any other kind of node, such as a function call, is kept as it is, and parameters inside
        // it stay unbound.
        return node;
    }

    /** The metadata the condition rewriter reads: this view's columns, others from the connection. */
    private final class ViewColumns implements MetadataProvider {
        @Override
        public List<ConnectionInfo> getTables() throws Exception {
            return session.getMetadataProvider().getTables();
        }

        @Override
        public Binding[] getColumns(String schema, String catalog, String name) throws Exception {
            return MapUtil.equalsIgnoreCase(name, table.getName()) ? columns : session.getMetadataProvider().getColumns(schema, catalog, name);
        }

        @Override
        public List<ConnectionInfo> readSystemTable(String name, ConnectionInfo values) throws Exception {
            return session.getMetadataProvider().readSystemTable(name, values);
        }
    }

    /** An equality between an input of the system table's script and a literal or parameter sets that input. */
    private void setInput(Owner conjunct, ExpressionFactory factory) throws Exception {
        if (!(conjunct instanceof Comparison) || ((Comparison) conjunct).getOperator() != ComparisonOperator.EQUAL) {
            return;
        }
        Owner left = ((Comparison) conjunct).getLeft();
        Owner right = ((Comparison) conjunct).getRight();
        // A literal on the left is swapped, so "5 = col" sets the input just as "col = 5" does.
        if (left instanceof Constant) {
            Owner swap = left;
            left = right;
            right = swap;
        }
        if (left instanceof ColumnReference && right instanceof Constant) {
            for (ScriptRunner.Declaration declared : ScriptRunner.info(script).inputs) {
                // Matched ignoring case and stored under the declared spelling. Two equalities on
                // one input leave the later one's value.
                if (declared.name.equalsIgnoreCase(left.getName())) {
                    Object value = factory.valueOf(right);
                    input.setValue(declared.name, value == null ? null : String.valueOf(value));
                }
            }
        }
    }

    /** The next row, null after the last. */
    RowSource next() throws Exception {
        // Loops over empty pages, so a page with no items that still has a next page does not end
        // the scan.
        while (page == null || !page.hasNext()) {
            if (!morePages) {
                return null;
            }
            page = fetch().iterator();
        }
        return page.next();
    }

    private List<RowSource> fetch() throws Exception {
        // Cleared before reading. Only the view path sets it again, so temporary and system tables
        // are a single page. If the script throws, no further page is fetched.
        morePages = false;
        List<RowSource> rows = new ArrayList<>();
        if (temporary != null) {
            for (Object[] values : temporary.getRows()) {
                Value[] row = new Value[values.length];
                for (int i = 0; i < row.length; i++) {
                    // Each row is read with the types getColumns derived when the scan was opened.
                    // getRows pads rows that are shorter than the table.
                    row[i] = ValueHolder2.of(values[i], columns[i].getDataType());
                }
                rows.add(new RowSource(row));
            }
            return rows;
        }
        List<ConnectionInfo> items;
        if (script != null) {
            items = session.getMetadataProvider().readSystemTable(table.getName(), input);
        } else if (request.getWhere() == Comparison.FALSE) {
            items = Collections.emptyList();
        } else {
            // The context is made once per scan and reused for every page, so what the script
            // keeps between pages survives.
            if (view == null) {
                input.setValue("Table", table.getName());
                view = new SessionContext(session.getSettings(), input);
                view.setObject("statement", request);
                view.setObject("columns", columns);
            }
            // Reset before each run. Only a script that sets TRUE gets another page.
            view.setObject("nextPage", null);
            items = ScriptRunner.run("SYS_DATA.RSD", view, "GET");
            view.getRows().clear();
            morePages = Boolean.TRUE.equals(view.getObject("nextPage"));
        }
        for (ConnectionInfo item : items) {
            rows.add(toRow(item));
        }
        return rows;
    }

    /** An item as a row: each column's text read as the column's type (date-times stay text). */
    private RowSource toRow(ConnectionInfo item) throws Exception {
        Value[] row = new Value[columns.length];
        for (int i = 0; i < row.length; i++) {
            // A column the item lacks reads as NULL.
            String text = item.getValue(columns[i].getName());
            int type = columns[i].getDataType();
            // The original text is kept beside the converted value.
            row[i] = text == null ? ValueHolder2.NULL_VALUE : new ValueHolder2(ValueConverter.read(text, type), text, type, true);
        }
        return new RowSource(row);
    }

    /** Stops reading; later pages are not fetched. */
    void close() {
        // After close, next returns null, even in the middle of a page.
        morePages = false;
        page = null;
    }
}
