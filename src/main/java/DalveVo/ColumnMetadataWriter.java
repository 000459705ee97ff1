/*
 * Copies one column's metadata into the session as named values and then closes the row with
 * finishRow, so each call adds one metadata row. writeColumnMetadata uses the column's own table
 * name, while writeColumnMetadataForTable takes the table name from the caller and writes nothing
 * when the session's TableName input names a different table. Empty catalog and schema names fall
 * back to the connection's defaults. The column's extra properties are written after the fixed
 * ones.
 */
package DalveVo;

import java.util.Enumeration;

public class ColumnMetadataWriter {
   /**
    * Holds 6, the length of the "other:" prefix that several keys below use.
    */
   private static final int otherPrefixLength = "other:".length();
   private static final String[] booleanPropertyNames = new String[]{"IsHidden", "IsStandardTable", "IsInsertable", "IsUpdateable", "IsDeletable", "SupportGetDeleted"};

   public static void writeColumnMetadata(ColumnModel column, SessionContext session) throws MetadataException {
      writeColumnMetadataForTable(column, session, column.getTableName());
   }

   public static void writeColumnMetadataForTable(ColumnModel column, SessionContext session, String tableName) throws MetadataException {
      // With a TableName input (sys_tablecolumns), only that table's columns are written.
      String describedTable = session.getConnectionInfo().getValue("TableName");
      // The comparison ignores case, and an empty TableName input lets every table through.
      if (!MapUtil.isEmpty(describedTable) && !MapUtil.equalsIgnoreCase(describedTable, tableName)) {
         return;
      }
      // The session's "connection" attribute must be a ConnectionProperties2, or this cast throws
      // ClassCastException.
      ConnectionProperties2 connection = (ConnectionProperties2)session.getAttribute("connection");
      session.setValue("TableName", tableName);
      session.setValue("BaseCatalogName", MapUtil.isEmpty(column.getCatalogName()) ? connection.getDefaultCatalog() : column.getCatalogName());
      session.setValue("BaseSchemaName", MapUtil.isEmpty(column.getSchemaName()) ? connection.getDefaultSchema() : column.getSchemaName());
      session.setValue("IsKey", MapUtil.toBoolString(column.isKey()));
      session.setValue("IsReadOnly", MapUtil.toBoolString(column.isReadOnly()));
      // A mandatory column is always written as required; otherwise its isRequired flag decides.
      if (column.isMandatory()) {
         session.setValue("IsRequired", MapUtil.toBoolString(column.isMandatory()));
      } else {
         session.setValue("IsRequired", MapUtil.toBoolString(column.isRequired()));
      }

      // IsNullable is left unset when the column reports no nullability.
      Boolean nullable = column.getNullable();
      if (nullable != null) {
         session.setValue("IsNullable", MapUtil.toBoolString(nullable));
      }

      session.setValue("IsDBGenerated", MapUtil.toBoolString(column.isDbGenerated()));
      session.setValue("IsHidden", MapUtil.toBoolString(column.isHidden()));
      session.setValue("ColumnName", column.getColumnName());
      session.setValue("DataTypeName", column.getDataTypeName());
      session.setValue("IsPseudoColumn", MapUtil.toBoolString(column.isPseudoColumn()));
      session.setValue("other:internalname", column.getInternalName());
      session.setValue("other:filterable", MapUtil.toBoolString(column.isFilterable()));
      session.setValue("other:filtername", column.getFilterName());
      session.setValue("other:aggregate", column.getAggregate());
      session.setValue("Description", column.getDescription());
      session.setValue("Values", column.getValues());
      session.setValue("default", column.getDefaultValue());
      session.setValue("References", column.getReferences());
      session.setValue("NumericPrecision", column.getNumericPrecision());
      session.setValue("NumericScale", column.getNumericScale());
      // Sizes of -1 and below are not written; a size of 10 is written as the string "10".
      if (column.getColumnSize() > -1) {
         session.setValue("ColumnSize", column.getColumnSize() + "");
      }

      session.setValue("IsStandardColumn", MapUtil.toBoolString(column.isStandardColumn()));
      // Extra properties come last, so a key that repeats a fixed name is set a second time with
      // the extra value.
      Enumeration keys = column.getExtraProperties().keys();

      while(keys.hasMoreElements()) {
         String key = (String)keys.nextElement();
         session.setValue(key, (String)column.getExtraProperties().get(key));
      }

      // Must follow every setValue call for this column, since the row is closed here.
      session.finishRow();
   }
}
