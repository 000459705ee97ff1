package DalveVo;

import com.fasterxml.jackson.core.JsonFactory;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;
import com.fasterxml.jackson.core.json.JsonReadFeature;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Turns the statement asked of one view into one GraphQL request. It picks the path that reaches
 * the rows from other:possiblePaths by the criteria given, selects the columns asked for, passes
 * the criteria the arguments take as variables, then the ORDER BY and the paging of each paged
 * field on the path (through the subclass). responseMappings tells where each value comes back:
 * JSON path in the response → column or page-info name.
 */
abstract class RequestRewriter {
    /**
     * Single quotes are allowed because the view's attributes write their JSON with them.
     */
    private static final JsonFactory JSON = JsonFactory.builder().enable(JsonReadFeature.ALLOW_SINGLE_QUOTES).build();

    protected final StatementExecutor schema;
    protected final ConnectionProperties2 settings;
    /** The view's own attributes (other:possiblePaths, other:orderByFormat, ...). */
    protected final Map<String, String> defaultSettings = new Hashtable<>();
    protected final FragmentBuilder request = new FragmentBuilder();
    protected final VariablesWriter variables = new VariablesWriter();
    /** Depth (1 for the top field) → the selection path of the field at that depth. */
    protected final Hashtable<Integer, String> fieldPaths = new Hashtable<>();
    /** Depth → the paged field at that depth. */
    protected final Hashtable<Integer, PaginationInfo> paginationInfos = new Hashtable<>();
    /** Depth → its page size. */
    protected final Hashtable<Integer, Integer> pageSizes = new Hashtable<>();
    protected final Map<String, String> responseMappings = new LinkedHashMap<>();
    /** Depth → the selection path of the elements at that depth (with edges/node of a connection). */
    private final Hashtable<Integer, String> elementSelections = new Hashtable<>();
    /** Depth → the JSON path of the elements at that depth; depth 0 is the whole response. */
    final Hashtable<Integer, String> elementPaths = new Hashtable<>();
    /** The values of criteria sent on columns the response does not return (other:mirror). */
    final ConnectionInfo mirrorValues = new ConnectionInfo();
    int rowDepth;

    /** A criterion of the WHERE clause that may be sent: column = value, or column IN (values). */
    private record Criterion(Binding column, ComparisonOperator operator, List<String> values) {
    }

    /** A path of other:possiblePaths and the columns it needs a value for (lower case). */
    record PathChoice(String path, List<String> required) {
    }

    RequestRewriter(StatementExecutor executor) throws MetadataException {
        this.schema = executor;
        this.settings = executor.getConnectionProperties();
        ConnectionInfo table = executor.getTableInfo();
        for (String name : table.getNames()) {
            // A Hashtable takes no null values, so attributes without a value are left out.
            if (table.getValue(name) != null) {
                defaultSettings.put(name, table.getValue(name));
            }
        }
    }

    public abstract int getPageSize() throws MetadataException;

    public abstract boolean applyOrderBy(OrderByItem aOrderBy) throws MetadataException;

    public abstract void applyPagination(String aInputPath, int aFieldIdx, String aFollowonToken, String aMapping) throws MetadataException;

    /** Builds the request, its variables and the response mappings. */
    public void rewrite() throws MetadataException {
        SelectStatement statement = schema.getStatement();
        Map<String, Criterion> criteria = new LinkedHashMap<>();
        collectCriteria(statement.getWhere(), criteria);
        List<PathChoice> paths = readPaths(defaultSettings.get("other:possiblePaths"));
        PathChoice path = choosePath(paths, criteria);
        // splitPath fills rowDepth, fieldPaths and the element paths that every later step reads,
        // so it must come before them.
        splitPath(path.path());
        selectColumns(statement);
        pushCriteria(path, paths, criteria);
        for (OrderByItem item : statement.getOrderBy()) {
            applyOrderBy(item);
        }
        applyPaging();
        // The strategy is prepared last, since it reads everything the rewrite built.
        prepareStrategy();
    }

    /** The top-level conjuncts "column = literal" and "column IN (literals)"; the first per column counts. */
    private void collectCriteria(Owner where, Map<String, Criterion> criteria) {
        // Only AND is descended. An OR, and everything under it, gives no criterion.
        if (where instanceof SqlJunction && ((SqlJunction) where).getOperator() == LogicalOperator.And) {
            collectCriteria(((SqlJunction) where).getLeft(), criteria);
            collectCriteria(((SqlJunction) where).getRight(), criteria);
        } else if (where instanceof Comparison) {
            Comparison c = (Comparison) where;
            // A literal on the left is swapped to the right only for =; for IN the left side is
            // always taken as the column.
            boolean reversed = c.getLeft() instanceof Constant && c.getOperator() == ComparisonOperator.EQUAL;
            Owner left = reversed ? c.getRight() : c.getLeft();
            Owner right = reversed ? c.getLeft() : c.getRight();
            Binding column = schema.getField(left);
            List<String> values = new ArrayList<>();
            if (c.getOperator() == ComparisonOperator.EQUAL) {
                addLiteral(right, values);
            } else if (c.getOperator() == ComparisonOperator.IN && right instanceof ValueList) {
                for (Owner item : ((ValueList) right).getItems()) {
                    addLiteral(item, values);
                }
            }
            // A single NULL or non-literal value drops the whole criterion; for example, x IN (1,
            // NULL) is not sent.
            if (column != null && !values.isEmpty() && !values.contains(null)) {
                // The key is the column name in lower case. A later criterion on the same column
                // is ignored.
                criteria.putIfAbsent(column.getName().toLowerCase(), new Criterion(column, c.getOperator(), values));
            }
        }
    }

    /** Adds the text of a non-null literal; anything else adds null, which makes the criterion unusable. */
    private static void addLiteral(Owner value, List<String> values) {
        boolean literal = value instanceof Constant && ((Constant) value).isLiteral() && !value.getReader().isNull();
        values.add(literal ? value.getReader().getString(null) : null);
    }

    /** The paths of other:possiblePaths in order: {'path':p, 'column':{...}} nests the columns a path needs. */
    private List<PathChoice> readPaths(String text) throws MetadataException {
        List<PathChoice> paths = parsePaths(text);
        if (paths.isEmpty()) {
            throw ErrorFactory.create(ErrorCategory.METADATA, "The table '{0}' has no GraphQL path to read it by.", defaultSettings.get("TableName"));
        }
        return paths;
    }

    /** The paths of other:possiblePaths text, each with the columns it needs; none for empty text. */
    static List<PathChoice> parsePaths(String text) throws MetadataException {
        List<PathChoice> paths = new ArrayList<>();
        // Null or empty text gives no token, and so no paths.
        try (JsonParser parser = JSON.createParser(MapUtil.nullToEmpty(text))) {
            if (parser.nextToken() == JsonToken.START_ARRAY) {
                // Each object in the array is read as one tree. The first item that is not an
                // object ends the reading.
                while (parser.nextToken() == JsonToken.START_OBJECT) {
                    readPathTree(parser, new ArrayList<>(), paths);
                }
            }
        } catch (IOException e) {
            throw new MetadataException("RequestRewriter", "The paths '" + text + "' are not valid: " + MapUtil.getMessage(e));
        }
        return paths;
    }

    private static void readPathTree(JsonParser parser, List<String> required, List<PathChoice> paths) throws IOException {
        while (parser.nextToken() == JsonToken.FIELD_NAME) {
            String name = parser.currentName();
            // An object value nests: its name becomes a required column of every path inside it.
            // For example, [{'path':'/users','id':{'path':'/user'}}] gives /users needing no
            // column and /user needing id.
            if (parser.nextToken() == JsonToken.START_OBJECT) {
                List<String> more = new ArrayList<>(required);
                more.add(name.toLowerCase());
                readPathTree(parser, more, paths);
            } else if (name.equals("path")) {
                // Scalar values under any other name are skipped.
                paths.add(new PathChoice(parser.getText(), required));
            }
        }
    }

    /**
     * The path whose columns are all given by equalities, needing the most of them (a lookup by ID
     * when the ID is given), else the first. A criterion on a required input object (type "X!" at
     * an inputPath, such as a @oneOf key) takes the next path that needs no column.
     */
    private PathChoice choosePath(List<PathChoice> paths, Map<String, Criterion> criteria) throws MetadataException {
        Set<String> given = new HashSet<>();
        boolean inputKey = false;
        for (Map.Entry<String, Criterion> e : criteria.entrySet()) {
            // Only equalities can satisfy a path's required column; an IN gives no single key.
            if (e.getValue().operator() == ComparisonOperator.EQUAL) {
                given.add(e.getKey());
                inputKey |= isInputKey(e.getValue().column());
            }
        }
        PathChoice best = null;
        for (PathChoice path : paths) {
            // Only a path needing strictly more columns replaces the best one, so on a tie the
            // earlier path wins.
            if (given.containsAll(path.required()) && (best == null || path.required().size() > best.required().size())) {
                best = path;
            }
        }
        if (best == null) {
            throw ErrorFactory.create(ErrorCategory.METADATA, "The table '{0}' can only be read with a value for {1} in the WHERE clause.",
                    defaultSettings.get("TableName"), String.join(", ", paths.get(0).required()));
        }
        for (PathChoice path : paths) {
            // Since ties keep the earlier path, a best needing no column is the first such path.
            // The loop then takes the next path that needs none.
            if (inputKey && best.required().isEmpty() && path != best && path.required().isEmpty()) {
                return path;
            }
        }
        return best;
    }

    private static boolean isInputKey(Binding column) {
        String type = column.get("other:argumentType");
        // A required input is a non-null type (ending in '!') that has an inputPath.
        return type != null && type.endsWith("!") && !MapUtil.isEmpty(column.get("other:inputPath"));
    }

    /** Splits a path into its fields by depth: "/users/edges/node/orders" is users (1) and orders (2). */
    private void splitPath(String path) {
        String[] segments = MapUtil.splitPath(path, true, '/');
        String selection = "";
        // Depth 0 is the whole response.
        elementPaths.put(0, "/json");
        for (int i = 0; i < segments.length; ) {
            selection += "/" + segments[i++];
            // When the loop ends, rowDepth is the number of fields on the path, which is the depth
            // of the rows.
            fieldPaths.put(++rowDepth, selection);
            // edges/node is folded in only as a pair directly after a field; fragment steps (...)
            // may follow it.
            if (i + 1 < segments.length && segments[i].equals("edges") && segments[i + 1].equals("node")) {
                selection += "/edges/node";
                i += 2;
            }
            while (i < segments.length && segments[i].startsWith("...")) {
                selection += "/" + segments[i++];
            }
            elementSelections.put(rowDepth, selection);
            elementPaths.put(rowDepth, toJsonPath(selection));
        }
    }

    /** Where a selection comes back: /json/data and its fields, without fragment steps. */
    static String toJsonPath(String selection) {
        StringBuilder path = new StringBuilder("/json/data");
        for (String segment : MapUtil.splitPath(selection, true, '/')) {
            // Fragment steps have no level of their own in the JSON response.
            if (!segment.startsWith("...")) {
                path.append('/').append(segment);
            }
        }
        return path.toString();
    }

    /** Selects the asked columns the response returns (by other:relativePath at other:depth). */
    private void selectColumns(SelectStatement statement) {
        Set<String> asked = new HashSet<>();
        for (SqlExpression column : statement.getColumns()) {
            if (column instanceof ColumnReference) {
                // Only plain column references count as asked; other select items select nothing
                // here.
                asked.add(column.getName().toLowerCase());
            }
        }
        boolean rowSelected = false;
        for (Binding column : schema.getColumns()) {
            String relativePath = column.get("other:relativePath");
            // Mirrored and fragment columns are never selected, and a column without a
            // relativePath cannot be.
            if ((asked.contains("*") || asked.contains(column.getName().toLowerCase())) && !MapUtil.isEmpty(relativePath)
                    && !MapUtil.toBoolean(column.get("other:mirror"), false) && MapUtil.isEmpty(column.get("other:fragment"))) {
                // With no other:depth the column is read at the row depth. A deeper depth is
                // capped to the row's elements.
                int depth = MapUtil.toInt(column.get("other:depth"), rowDepth);
                String selection = elementSelections.get(Math.min(depth, rowDepth)) + "/" + relativePath;
                request.addField(selection);
                responseMappings.put(toJsonPath(selection), column.getName());
                // Any column at or below the row depth gives the row level a field.
                rowSelected |= depth >= rowDepth;
            }
        }
        if (!rowSelected) {
            // a selection set may not be empty
            request.addField(elementSelections.get(rowDepth) + "/__typename");
        }
    }

    /**
     * Sends the criteria the chosen path takes. A path that needs columns takes those; the next
     * path needing none takes the required input objects; the first such path takes the other
     * arguments. Of the alternatives of a @oneOf input (other:oneOfGroups) at most one is sent.
     */
    private void pushCriteria(PathChoice path, List<PathChoice> paths, Map<String, Criterion> criteria) throws MetadataException {
        Set<String> keys = new HashSet<>();
        PathChoice first = null;
        for (PathChoice p : paths) {
            // keys holds every column that any path requires; those columns are never sent as
            // plain arguments.
            keys.addAll(p.required());
            // first is the first path that needs no column.
            first = first == null && p.required().isEmpty() ? p : first;
        }
        Set<String> eligible = new HashSet<>();
        for (Map.Entry<String, Criterion> e : criteria.entrySet()) {
            Binding column = e.getValue().column();
            String type = column.get("other:argumentType");
            // A path that needs columns sends only those. Any other path sends only columns that
            // have an other:filter: the next path needing none sends required input keys, and the
            // first such path sends nullable typed arguments.
            if (!path.required().isEmpty() ? path.required().contains(e.getKey())
                    : !MapUtil.isEmpty(column.get("other:filter")) && !keys.contains(e.getKey())
                    && (path != first ? isInputKey(column) : !MapUtil.isEmpty(type) && !type.endsWith("!"))) {
                eligible.add(e.getKey());
            }
        }
        Set<String> excluded = new HashSet<>();
        // Only eligible criteria count as given when choosing an alternative.
        for (FilterGroup group : FilterBuilder.parse(defaultSettings.get("other:oneOfGroups")).getGroups()) {
            keepOneAlternative(group, eligible, excluded);
        }
        for (String name : eligible) {
            if (!excluded.contains(name)) {
                pushCriterion(criteria.get(name));
            }
        }
    }

    /** In an OR scope the first alternative that has a criterion is kept; the others' columns are excluded. */
    private static void keepOneAlternative(FilterGroup group, Set<String> given, Set<String> excluded) {
        boolean kept = false;
        for (FilterGroup alternative : group.groups) {
            // In an OR scope, an alternative is excluded when one was already kept or when it uses
            // no given column; in an AND scope every group is descended. For example, with
            // alternatives (id) and (name) and both given, name is excluded.
            if (group.orScope && (kept || !usesAny(alternative, given))) {
                collectConditions(alternative, excluded);
            } else {
                kept = true;
                keepOneAlternative(alternative, given, excluded);
            }
        }
    }

    private static boolean usesAny(FilterGroup group, Set<String> given) {
        for (String condition : group.conditions) {
            // Condition names are lower-cased to match the criterion keys.
            if (given.contains(condition.toLowerCase())) {
                return true;
            }
        }
        return group.groups.stream().anyMatch(g -> usesAny(g, given));
    }

    private static void collectConditions(FilterGroup group, Set<String> names) {
        for (String condition : group.conditions) {
            names.add(condition.toLowerCase());
        }
        for (FilterGroup g : group.groups) {
            collectConditions(g, names);
        }
    }

    /**
     * Sends one criterion when the column's other:filter ("argument:=" or "argument:=,IN") takes
     * its operator: as the variable $argument of type other:argumentType (the value at
     * other:inputPath inside it; a list for a list argument), or, with no type known, as a literal.
     */
    private void pushCriterion(Criterion criterion) throws MetadataException {
        Binding column = criterion.column();
        // With no other:filter, the argument is the column's name and = is its only operator.
        String filter = MapUtil.ifEmpty(column.get("other:filter"), column.getName() + ":=");
        // The argument is the text before the first ':'; for example, 'id:=,IN' gives the argument
        // id and the operators = and IN.
        String argument = filter.substring(0, filter.indexOf(':'));
        String[] operators = MapUtil.split(filter.substring(filter.indexOf(':') + 1), true, ",", true);
        String fieldPath = fieldPaths.get(MapUtil.toInt(column.get("other:depth"), rowDepth));
        // A criterion whose operator the filter does not list, or whose depth has no field on the
        // path, is not sent.
        if (!MapUtil.contains(operators, criterion.operator().toString(), true) || fieldPath == null) {
            return;
        }
        // A filter that lists IN always sends a list, even for an = criterion.
        boolean list = MapUtil.contains(operators, "IN", true);
        int flags = list ? VariableFlags.LIST | VariableFlags.forType(DirectMetadataProvider.toSqlType(column.get("other:argListOfType")))
                : VariableFlags.forType(column.getDataType());
        String type = column.get("other:argumentType");
        String inputPath = column.get("other:inputPath");
        if (MapUtil.isEmpty(type)) {
            if (!MapUtil.isEmpty(inputPath)) {
                // With an inputPath but no type there is no variable to hold the value, so nothing
                // is sent.
                return;
            }
            List<Object> values = new ArrayList<>();
            for (String value : criterion.values()) {
                values.add(VariablesWriter.toValue(value, flags));
            }
            // Without a list only the first value is written, inline.
            request.addArgument(fieldPath, argument, VariablesWriter.toJson(list ? values : values.get(0)));
        } else {
            for (String value : criterion.values()) {
                variables.set("/json/variables/" + argument + (MapUtil.isEmpty(inputPath) ? "" : "/" + inputPath), value, flags);
            }
            // The variable is declared at the root of the document and used at the field.
            request.addArgument("/", "$" + argument, type);
            request.addArgument(fieldPath, argument, "$" + argument);
        }
        if (MapUtil.toBoolean(column.get("other:mirror"), false) && criterion.operator() == ComparisonOperator.EQUAL) {
            // A mirrored column is not returned in the response, so its = value is kept here.
            mirrorValues.setValue(column.getName(), criterion.values().get(0));
        }
    }

    /**
     * Pages each paged field of other:paginationObjects that is on the path, by its depth: the page
     * size is the PageSize property when set, else the depth's entry of other:pageSizes; the
     * follow-on value is the one recorded for the depth by the previous page.
     */
    private void applyPaging() throws MetadataException {
        ConnectionInfo objects = readProperties(defaultSettings.get("other:paginationObjects"));
        String[] sizes = MapUtil.split(defaultSettings.get("other:pageSizes"), true, ",", false);
        Hashtable<Integer, String> offsets = QueryUtil.getPageOffsets(schema.getSettings());
        Set<String> names = new HashSet<>();
        for (String key : objects.getNames()) {
            // Keys are flattened as name.argument. The name is the text before the first dot, and
            // each name is read once.
            String name = key.substring(0, key.indexOf('.'));
            if (names.add(name)) {
                PaginationInfo info = new PaginationInfo(name, objects);
                int depth = MapUtil.toInt(info.getArgument("depth"), 0);
                String fieldPath = fieldPaths.get(depth);
                // Only a field of that name at that depth on the chosen path is paged.
                if (fieldPath != null && fieldPath.endsWith("/" + name)) {
                    paginationInfos.put(depth, info);
                    // A set PageSize property overrides other:pageSizes, which lists sizes by
                    // depth from 1; for example, '50,20' gives depth 2 a size of 20. Without
                    // either, getPageSize is used.
                    String size = MapUtil.isEmpty(settings.get("PageSize")) && depth <= sizes.length ? sizes[depth - 1] : null;
                    pageSizes.put(depth, MapUtil.toInt(size, getPageSize()));
                    // The offset is null on the first page, so the field starts from its first
                    // page.
                    applyPagination(fieldPath, depth, offsets.get(depth), toJsonPath(fieldPath));
                }
            }
        }
        SettingsParser.put(schema.getSettings(), "PaginationDepthToPaginationObjectInfoMap", paginationInfos);
        SettingsParser.put(schema.getSettings(), "PaginationDepthToPageSizesMap", pageSizes);
    }

    /** Single-quoted JSON as an item: {'a':{'b':'x','c':['y','z'],'d':[{'e':'v'}]}} gives a.b, a.c (twice), a.d.0.e. */
    private static ConnectionInfo readProperties(String text) throws MetadataException {
        ConnectionInfo info = new ConnectionInfo();
        if (!MapUtil.isEmpty(text)) {
            try (JsonParser parser = JSON.createParser(text)) {
                parser.nextToken();
                flatten(parser, "", info);
            } catch (IOException e) {
                throw new MetadataException("RequestRewriter", "The pagination '" + text + "' is not valid: " + MapUtil.getMessage(e));
            }
        }
        return info;
    }

    private static void flatten(JsonParser parser, String key, ConnectionInfo info) throws IOException {
        if (parser.currentToken() == JsonToken.START_OBJECT) {
            while (parser.nextToken() == JsonToken.FIELD_NAME) {
                String name = parser.currentName();
                parser.nextToken();
                flatten(parser, key.isEmpty() ? name : key + "." + name, info);
            }
        } else if (parser.currentToken() == JsonToken.START_ARRAY) {
            // Scalar array items keep the array's key, adding repeated values; an object item gets
            // its index in the key.
            for (int i = 0; parser.nextToken() != JsonToken.END_ARRAY; i++) {
                flatten(parser, parser.currentToken() == JsonToken.START_OBJECT ? key + "." + i : key, info);
            }
        } else {
            // A JSON null is stored as null.
            info.addValue(key, parser.currentToken() == JsonToken.VALUE_NULL ? null : parser.getText());
        }
    }

    protected RequestStrategy createStrategy() throws MetadataException {
        return new RequestStrategy(schema);
    }

    /** The strategy of the request, given what the rewrite built. */
    protected RequestStrategy prepareStrategy() throws MetadataException {
        RequestStrategy strategy = createStrategy();
        strategy.prepare(this);
        return strategy;
    }

    /** The body to post: {"query": the document, "variables": {...}}. */
    String getRequestBody() throws MetadataException {
        // The document is written as a JSON string.
        return "{\"query\":" + VariablesWriter.toJson(request.toDocument()) + ",\"variables\":" + variables.toJson() + "}";
    }
}
