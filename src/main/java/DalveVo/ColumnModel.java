/*
 * Holds a read-only snapshot of one column's metadata, made only through Column.build() because
 * the constructor is private. Column is a chaining builder: each setter returns the same builder.
 * build() copies its scalar fields and its non-null attributes into the model. Getters beyond the
 * copied fields return fixed values (false, null or -1), so every model reports those properties
 * as unknown.
 */
package DalveVo;

import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The metadata of one column as ColumnMetadataWriter writes it. A GraphQL column carries its
 * GraphQL details as extra properties (other:*), which override the standard values; the standard
 * values no GraphQL column sets stay unknown (null, false, -1).
 */
class ColumnModel {
    private final String catalogName;
    private final String schemaName;
    private final String tableName;
    private final String columnName;
    private final String dataTypeName;
    private final String description;
    private final boolean key;
    private final boolean hidden;
    /**
     * Hashtable rejects null values, so the constructor leaves out attributes whose value is null.
     * A lookup of such a name returns null either way.
     */
    private final Hashtable<String, String> extraProperties = new Hashtable<>();

    private ColumnModel(Column column) {
        this.catalogName = column.catalogName;
        this.schemaName = column.schemaName;
        this.tableName = column.tableName;
        this.columnName = column.name;
        this.dataTypeName = column.dataType;
        this.description = column.description;
        this.key = column.identifier;
        // Stored as the inverse of the builder's visible flag, which starts true, so a column is
        // hidden only after setVisible(false).
        this.hidden = !column.visible;
        column.attributes.forEach((name, value) -> {
            if (value != null) {
                extraProperties.put(name, value);
            }
        });
    }

    String getCatalogName() {
        return catalogName;
    }

    String getSchemaName() {
        return schemaName;
    }

    String getTableName() {
        return tableName;
    }

    String getColumnName() {
        return columnName;
    }

    String getDataTypeName() {
        return dataTypeName;
    }

    String getDescription() {
        return description;
    }

    boolean isKey() {
        return key;
    }

    boolean isHidden() {
        return hidden;
    }

    /**
     * Returns the live table, not a copy, so a caller who changes it changes this model.
     */
    Hashtable<String, String> getExtraProperties() {
        return extraProperties;
    }

    boolean isReadOnly() {
        return false;
    }

    boolean isMandatory() {
        return false;
    }

    boolean isRequired() {
        return false;
    }

    Boolean getNullable() {
        return null;
    }

    boolean isDbGenerated() {
        return false;
    }

    boolean isPseudoColumn() {
        return false;
    }

    boolean isFilterable() {
        return false;
    }

    boolean isStandardColumn() {
        return false;
    }

    String getInternalName() {
        return null;
    }

    String getFilterName() {
        return null;
    }

    String getAggregate() {
        return null;
    }

    String getValues() {
        return null;
    }

    String getDefaultValue() {
        return null;
    }

    String getReferences() {
        return null;
    }

    String getNumericPrecision() {
        return null;
    }

    String getNumericScale() {
        return null;
    }

    /**
     * Unlike the other unknowns, which are null or false, the size uses -1 to mean unknown.
     */
    int getColumnSize() {
        return -1;
    }

    /**
     * A column being built. The generator reads its fields directly and keeps it as a key by
     * identity; build() takes a snapshot, so the same Column may be re-targeted afterwards.
     */
    static class Column implements Cloneable {
        public String name;
        public String dataType;
        public boolean identifier;
        /**
         * Insertion order is kept, so the extra properties are copied in the order they were
         * added. The Hashtable they land in does not keep that order.
         */
        public Map<String, String> attributes = new LinkedHashMap<>();
        private String description;
        private String catalogName;
        private String schemaName;
        private String tableName;
        private boolean visible = true;
        /** Where an inherited key comes from: table.column of the parent table. */
        public String path;

        Column setName(String name) {
            this.name = name;
            return this;
        }

        Column setDescription(String description) {
            this.description = description;
            return this;
        }

        Column setDataType(String dataType) {
            this.dataType = dataType;
            return this;
        }

        Column putAttribute(String name, String value) {
            attributes.put(name, value);
            return this;
        }

        Column setIdentifier(boolean identifier) {
            this.identifier = identifier;
            return this;
        }

        Column setCatalogName(String catalogName) {
            this.catalogName = catalogName;
            return this;
        }

        Column setSchemaName(String schemaName) {
            this.schemaName = schemaName;
            return this;
        }

        Column setTableName(String tableName) {
            this.tableName = tableName;
            return this;
        }

        Column setVisible(boolean visible) {
            this.visible = visible;
            return this;
        }

        /**
         * build() does not copy path into the model; it can be read only from the Column itself.
         */
        Column setPath(String path) {
            this.path = path;
            return this;
        }

        /** A copy with its own attributes. */
        @Override
        public Object clone() {
            try {
                // super.clone() copies the fields shallowly, so the attributes map is replaced
                // with a copy. Otherwise the clone and the original would share one map, and
                // putAttribute on either would show in both.
                Column copy = (Column) super.clone();
                copy.attributes = new LinkedHashMap<>(attributes);
                return copy;
            } catch (CloneNotSupportedException e) {
                // Column implements Cloneable, so super.clone() does not throw here; the catch
                // only covers the checked exception.
                throw new IllegalStateException(e);
            }
        }

        ColumnModel build() {
            return new ColumnModel(this);
        }
    }
}
