/*
 * Adds pagination to a generated request: for each paginated field it stores page-size and
 * continuation values as request variables, declares them as arguments, and asks the response for
 * fields that tell whether more pages exist, mapping each to a name suffixed with the field index.
 * Offset paging sends an offset token and a size, then looks for page counters first under
 * pageInfo and then among the field's own fields, falling back to ARRAY_OFFSET when none is found.
 * Cursor paging sends a cursor and a count and reads the next cursor from pageInfo, edges or a
 * token field. Only the first order-by becomes an argument.
 */
package DalveVo;

import java.util.ArrayList;
import java.util.Hashtable;

public class PaginationRewriter extends RequestRewriter {
    /**
     * Number of order-by items turned into arguments; once it is non-zero, applyOrderBy rejects
     * every later item.
     */
    private int orderByCount = 0;
    private PageKind paginationType = PageKind.UNKNOWN;
    /**
     * Replaced by the strategy's tables in prepareStrategy; until then both hold empty tables.
     */
    private Hashtable<String, String> pageInfoPaths = new Hashtable<String, String>();
    private Hashtable<String, String> pageInfoValues = new Hashtable<String, String>();

    public PaginationRewriter(StatementExecutor aExecutor) throws MetadataException {
        super(aExecutor);
    }

    @Override
    public int getPageSize() throws MetadataException {

        // Reads the PageSize setting with 100 as the default passed to MapUtil.toInt.
        return MapUtil.toInt(settings.get("PageSize"),
                      100);
    }

    @Override
    public boolean applyOrderBy(OrderByItem aOrderBy) throws MetadataException {
        if (orderByCount == 0) {
            Binding fld = schema.getField(aOrderBy.getExpression());
            String orderBy = fld.get("other:orderBy");

            // Only the first orderBy argument is applied.
            //
            if (!MapUtil.isEmpty(
                        orderBy)) {
                Binding binding = SettingsParser
                                                .getField(aOrderBy.getExpression(), schema);

                // other:orderBy holds key and argument name separated by a colon and must contain
                // one, or the second index fails. Example: "sort:name" with format
                // "{orderByArgumentValue} {sortOrder}" and a descending item adds argument sort
                // with value "name DESC".
                String[] orderByArr = MapUtil.split(binding.get("other:orderBy"), ":");
                String orderByKey = orderByArr[0];
                String orderByArgumentName = orderByArr[1];

                String orderByFormat = MapUtil.ifEmpty(
                                                binding.get("other:orderByFormat"),
                                                defaultSettings.get("other:orderByFormat"));
                if (!MapUtil.isEmpty(
                            orderByFormat)) {
                    orderByFormat = MapUtil.replace(
                                                orderByFormat, "{orderByArgumentValue}", orderByArgumentName);

                    orderByFormat = MapUtil.replace(orderByFormat, "{sortOrder}",
                                                        (aOrderBy.getDirection() == SortDirection.Desc) ? "DESC" : "ASC");

                    request.addArgument(
                                                fieldPaths.get(fieldPaths.size()),
                                                orderByKey, orderByFormat);

                    orderByCount++;

                    return true;
                }
            }
        }

        // False is returned when the field has no orderBy mapping or no format is configured, and
        // for every item after the first applied one.
        return false;
    }

    @Override
    public void applyPagination(String aInputPath, int aFieldIdx,
                                String aFollowonToken, String aMapping) throws MetadataException {
        PaginationInfo pi = paginationInfos.get(aFieldIdx);
        // The field's kind overwrites paginationType on each call, so getPaginationType reports
        // the last field handled; kinds other than OFFSET and CURSOR add nothing.
        paginationType = pi.getPaginationType();

        if (paginationType == PageKind.OFFSET) {
            applyOffsetPagination(aInputPath, aFieldIdx,
                                            aFollowonToken, aMapping, pi);

        } else if (paginationType == PageKind.CURSOR) {
            applyCursorPagination(aInputPath, aFieldIdx,
                                            aFollowonToken, aMapping, pi);
        }
    }

    private void applyOffsetPagination(String aInputPath, int aFieldIdx,
                String aFollowonToken, String aMapping, PaginationInfo pi)
            throws MetadataException {

        // The token is sent only when continuing; a first request carries just the page size.
        if (!MapUtil.isEmpty(aFollowonToken)) {
            String name = MapUtil.ifEmpty(pi.getArgument("offsetArgumentPath"),
                                                 "page");
            String type = MapUtil.ifEmpty(pi.getArgument("offsetArgumentType"),
                                                 "Int");

            // Example: with no offsetArgumentPath and field index 2, the token becomes variable
            // page_2 of type Int.
            addVariable(paginationType, aInputPath, aFieldIdx, name, type,
                        aFollowonToken, VariableFlags.INTEGER);
        }

        String name = MapUtil.ifEmpty(pi.getArgument("pageSizeArgumentPath"),
                                             "pageSize");
        String type = MapUtil.ifEmpty(pi.getArgument("pageSizeArgumentType"), "Int");

        // Page size comes from pageSizes for this field index, rendered as text.
        String value = MapUtil.asString(pageSizes.get(aFieldIdx));

        addVariable(paginationType, aInputPath, aFieldIdx, name, type, value,
                    VariableFlags.INTEGER);

        // pageInfo names are tried first under the /pageInfo root, then the field's own field
        // names directly under the input path.
        boolean found = tryPageInfoFields(aInputPath, aMapping,
                                            pi.getPageInfo(), "/pageInfo",
                                            aFieldIdx);

        if (!found) {
            found = tryPageInfoFields(
                                                aInputPath, aMapping,
                                                extractNames(pi.getFields()),
                                                "", aFieldIdx);
        }

        if (!found) {
            // Without any page counter in the response the kind becomes ARRAY_OFFSET, which
            // getPaginationType then reports.
            paginationType = PageKind.ARRAY_OFFSET;
        }
    }

    private boolean tryPageInfoFields(String aInputPath, String aMapping,
            ArrayList<String> aFields, String aRoot, int aFieldIdx) {

        // currentPage is mapped when present but does not count toward success; of hasNextPage,
        // totalPages and totalCount only the first one found is mapped, in that order.
        findAndMapField(PaginationInfo.currentPageNames, aFields, aInputPath,
                        aMapping, aRoot, "currentPage", aFieldIdx);

        if (findAndMapField(PaginationInfo.hasNextNames, aFields,
                                aInputPath, aMapping, aRoot, "hasNextPage",
                                aFieldIdx)) {
            return true;

        } else if (findAndMapField(PaginationInfo.totalPagesNames,
                                    aFields, aInputPath, aMapping, aRoot,
                                    "totalPages", aFieldIdx)) {
            return true;

        } else if (findAndMapField(PaginationInfo.totalNames, aFields,
                                    aInputPath, aMapping, aRoot, "totalCount",
                                    aFieldIdx)) {
            return true;
        }

        return false;
    }

    private void applyCursorPagination(String aInputPath, int aFieldIdx,
                String aFollowonToken, String aMapping, PaginationInfo pi)
            throws MetadataException {

        if (!MapUtil.isEmpty(aFollowonToken)) {
            String name = MapUtil.ifEmpty(pi.getArgument("cursorPath"),
                                                 "after");
            String type = MapUtil.ifEmpty(pi.getArgument("cursorType"),
                                                 "String");

            addVariable(paginationType, aInputPath, aFieldIdx, name, type,
                        aFollowonToken, VariableFlags.STRING);
        }

        String name = MapUtil.ifEmpty(pi.getArgument("pageSizeArgumentPath"),
                                             "first");
        String type = MapUtil.ifEmpty(pi.getArgument("pageSizeArgumentType"), "Int");

        String value = MapUtil.asString(pageSizes.get(aFieldIdx));

        addVariable(paginationType, aInputPath, aFieldIdx, name, type, value,
                    VariableFlags.INTEGER);

        // hasPageInfoField treats an empty pageInfo list as containing every name, so endCursor is
        // then assumed; otherwise the edge cursor is requested instead. hasNextPage is requested
        // in both cases.
        if (pi.isConnection()) {

            if (hasPageInfoField(pi, "endCursor")) {
                recordPath(aInputPath, aMapping, "/pageInfo", "endCursor",
                                    "nextPageToken", aFieldIdx);
            } else {
                recordPath(aInputPath, aMapping, "/edges", "cursor",
                                    "nextPageToken", aFieldIdx);
            }
            recordPath(aInputPath, aMapping, "/pageInfo", "hasNextPage",
                                "continuePagination", aFieldIdx);

        } else {
            // Non-connection results read the next token from the first matching name in
            // nextTokenNames, if any.
            findAndMapField(PaginationInfo.nextTokenNames,
                                        extractNames(pi.getFields()),
                                        aInputPath, aMapping, "",
                                        "nextPageToken", aFieldIdx);
        }
    }

    private ArrayList<String> extractNames(ArrayList<NameTypePair> aFields) {
        ArrayList<String> names = new ArrayList<String>(aFields.size());
        for (NameTypePair field : aFields) {
            names.add(field.getName());
        }

        return names;
    }

    private boolean findAndMapField(String[] aInputNames,
            ArrayList<String> aFieldsToSearch, String aInputPath,
            String aMapping, String aRoot, String aTarget, int aFieldIdx) {
        // Candidate names are tried in array order and the first one present in the list is
        // recorded.
        for (String name : aInputNames) {
            if (MapUtil.listContains(aFieldsToSearch, name, true)) {
                recordPath(aInputPath, aMapping, aRoot, name, aTarget,
                                    aFieldIdx);
                return true;
            }
        }

        return false;
    }

    private void recordPath(String aInputPath, String aMapping, String aRoot,
                            String aName, String aTarget, int aFieldIdx) {
        // Example: input path /users, mapping /data/users, root /pageInfo, name hasNextPage,
        // target continuePagination and index 0 request /users/pageInfo/hasNextPage and map
        // /data/users/pageInfo/hasNextPage to continuePagination_0.
        request.addField(aInputPath + aRoot + "/" + aName);
        responseMappings.put(aMapping + aRoot + "/" + aName, aTarget + "_" + aFieldIdx);
    }

    private void addVariable(PageKind aPageType, String aInputPath,
                            int aFieldIdx, String aName, String aType,
                            String aValue, int aVariableFlag)
            throws MetadataException {
        String variableName = aName;

        // Non-cursor names without a slash get the field index appended, so page and pageSize for
        // field 1 become page_1 and pageSize_1; cursor names keep their plain form.
        if (aPageType != PageKind.CURSOR) {
            if (!MapUtil.containsText(variableName, "/", false)) {
                variableName += "_" + aFieldIdx;
            }
        }

        // The value is stored under /json/variables/, declared at the root as a $-prefixed
        // variable of aType, and bound as an argument of the field at aInputPath.
        variables.set("/json/variables/" + variableName, aValue,
                                aVariableFlag);

        String vname = MapUtil.splitPath(variableName, true, '/')[0];

        request.addArgument("/", "$" + vname, aType);

        String fname = MapUtil.splitPath(aName, true, '/')[0];

        request.addArgument(aInputPath, fname, "$" + vname);
    }

    public PageKind getPaginationType() {
        return paginationType;
    }

    private static boolean hasPageInfoField(PaginationInfo aPageInfo,
                                            String aName) {
        // An empty pageInfo list counts as containing any name.
        if (aPageInfo.getPageInfo().size() == 0) {
            return true;
        }

        for (String fname : aPageInfo.getPageInfo()) {
            if (fname.equals(aName)) {
                return true;
            }
        }

        return false;
    }

    @Override
    protected RequestStrategy createStrategy() throws MetadataException {
        return new PagedRequestStrategy(schema);
    }

    @Override
    protected RequestStrategy prepareStrategy() throws MetadataException {
        // The fields are pointed at the strategy's page-info tables so the getters below expose
        // them after preparation.
        PagedRequestStrategy strategy = (PagedRequestStrategy) super.prepareStrategy();

        pageInfoPaths = strategy.getPageInfoPaths();
        pageInfoValues = strategy.getPageInfoValues();

        return strategy;
    }

    public Hashtable<String, String> getPageInfoPaths() {
        return pageInfoPaths;
    }

    public Hashtable<String, String> getPageInfoValues() {
        return pageInfoValues;
    }
}
