package DalveVo;

import java.util.ArrayList;

import DalveVo.ColumnModel.Column;

/**
 * The columns of one table in the order they are written.
 */
class FieldCollector {
    private final ArrayList<Column> columns = new ArrayList<>();

    /**
     * The live list, not a copy: changes to it change the collector.
     */
    ArrayList<Column> getColumns() {
        return columns;
    }

    int count() {
        return columns.size();
    }

    void addColumn(Column column) {
        columns.add(column);
    }

    /**
     * Inserts the argument columns of a field ahead of that field's columns. The paths and one-of
     * groups their arguments form go with them as other:possiblePaths and other:oneOfGroups, when
     * an argument is required ("[{}]" is a path that needs none) or one of a group.
     */
    void insertColumnsFrom(int index, ArrayList<Column> inserted, PossiblePaths paths, FilterBuilder oneOfGroups) {
        ArrayList<PossiblePaths> pathList = new ArrayList<>();
        pathList.add(paths);
        ArrayList<FilterBuilder> groupList = new ArrayList<>();
        groupList.add(oneOfGroups);
        // The single paths and groups are wrapped in lists because the join formats take lists.
        String pathsJson = PossiblePaths.toJson(pathList);
        String groupsJson = FilterBuilder.join(groupList);
        for (Column column : inserted) {
            // "[{}]" is one path that needs no argument, so no attribute is set. Every inserted
            // column gets the same two values.
            if (!pathsJson.equals("[{}]")) {
                column.putAttribute("other:possiblePaths", pathsJson);
            }
            if (!groupsJson.isEmpty()) {
                column.putAttribute("other:oneOfGroups", groupsJson);
            }
        }
        // Columns from index onwards move back. index must lie in 0..count(), or ArrayList.addAll
        // throws.
        columns.addAll(index, inserted);
    }

    /**
     * Drops from the argument columns those whose name an inherited or collected column already
     * has, so each name is written once. The inherited list is left as it is.
     */
    void mergeColumns(ArrayList<Column> inherited, ArrayList<Column> argumentColumns) {
        // Removes in place from the caller's list, by MapUtil.equalsIgnoreCase on the names. Two
        // argument columns with the same name are both kept unless an inherited or collected
        // column has it.
        argumentColumns.removeIf(arg -> hasName(inherited, arg.name) || hasName(columns, arg.name));
    }

    private static boolean hasName(ArrayList<Column> list, String name) {
        for (Column column : list) {
            if (MapUtil.equalsIgnoreCase(column.name, name)) {
                return true;
            }
        }
        return false;
    }
}
