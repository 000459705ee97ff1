/*
 * Wraps a driver exception as an SQLException with SQLState HY000 and the exception's code as the
 * vendor code. Every query method works over the same list of records: the wrapped exception and
 * each driver exception among its causes, top first. Lookups by source, code or property take the
 * first record that matches.
 */
package DalveVo;

import cdata.jdbc.graphql.IDriverExceptionVisitor;
import cdata.jdbc.graphql.IDriverSQLException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The SQLException the driver throws. Its error records are the driver exception it wraps and
 * the driver exceptions among that one's causes, from the top.
 */
public class DriverSQLException extends SQLException implements IDriverSQLException {
    private final DriverException error;

    DriverSQLException(DriverException error) {
        super(MapUtil.getMessage(error), "HY000", error.getCode(), error);
        this.error = error;
    }

    private List<DriverException> records() {
        List<DriverException> records = new ArrayList<>();
        // Causes that are not driver exceptions are walked through but not recorded; the contains
        // check ends the walk when a recorded exception comes round again in the cause chain.
        for (Throwable t = error; t != null && !records.contains(t); t = t.getCause()) {
            if (t instanceof DriverException) {
                records.add((DriverException) t);
            }
        }
        return records;
    }

    private static Map<String, String> properties(DriverException e) {
        Map<String, String> props = new LinkedHashMap<>();
        props.put("Category", e.getCategory().name());
        props.put("Message", MapUtil.getMessage(e));
        // Properties are added after Category and Message, so a property of either name replaces
        // that value.
        props.putAll(e.getProperties());
        return props;
    }

    @Override
    public boolean containsErrorSource(String errorSource) {
        // Sources are compared through MapUtil.equalsIgnoreCase, so a null source can be matched
        // too.
        return records().stream().anyMatch(r -> MapUtil.equalsIgnoreCase(r.getSource(), errorSource));
    }

    /** The code of the first record from that source, or -1. */
    @Override
    public int getErrorCodeFromSource(String errorSource) {
        for (DriverException r : records()) {
            if (MapUtil.equalsIgnoreCase(r.getSource(), errorSource)) {
                return r.getCode();
            }
        }
        return -1;
    }

    @Override
    public boolean containsErrorCode(int errorCode) {
        return records().stream().anyMatch(r -> r.getCode() == errorCode);
    }

    @Override
    public String findErrorProperty(String propertyName) {
        for (DriverException r : records()) {
            for (Map.Entry<String, String> p : properties(r).entrySet()) {
                // Names match ignoring case, and the first record with the property wins over
                // later ones.
                if (p.getKey().equalsIgnoreCase(propertyName)) {
                    return p.getValue();
                }
            }
        }
        return null;
    }

    @Override
    public String formatErrorRecords() {
        StringBuilder sb = new StringBuilder();
        int i = 0;
        for (DriverException r : records()) {
            // Each record gives a line such as "[0] HTTP (404) Not Found"; a "Code" property takes
            // the place of the numeric code.
            sb.append('[').append(i++).append("] ").append(r.getSource() == null ? "" : r.getSource() + " ")
                    .append('(').append(MapUtil.ifEmpty(r.getProperties().get("Code"), Integer.toString(r.getCode()))).append(") ")
                    .append(MapUtil.getMessage(r)).append(MapUtil.NEWLINE);
        }
        return sb.toString();
    }

    @Override
    public void visit(Object recordVisitor) throws Exception {
        IDriverExceptionVisitor visitor = (IDriverExceptionVisitor) recordVisitor;
        // The category is reported once, taken from the top exception only, before each record
        // with its index from 0.
        visitor.exceptionInfo(error.getCategory().name());
        int i = 0;
        for (DriverException r : records()) {
            visitor.nextRecordFromTop(r.getClass().getSimpleName(), i++, r.getSource(),
                    MapUtil.ifEmpty(r.getProperties().get("Code"), Integer.toString(r.getCode())), properties(r));
        }
    }

    @Override
    public DriverException unwrap() {
        return error;
    }
}
