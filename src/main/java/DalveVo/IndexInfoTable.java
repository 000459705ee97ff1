/*
 * Describes a 26-column table of per-column metadata and prepares three statement templates over
 * it: a select of 23 of those columns, a delete, and an insert taking 21 parameters.
 * buildFilteredQuery and buildSchemaQuery copy the select and delete templates and narrow them
 * with equality tests on catalog, schema and table name. newInsertQuery wraps the insert template
 * unchanged. readRows turns rows of the select back into Binding objects and relies on the
 * select's column order for its indexes.
 */
package DalveVo;

import java.sql.Types;
import java.util.ArrayList;
import java.util.List;

class IndexInfoTable extends BaseQueryBuilder {
   /**
    * Template whose source, column list and order are copied into each filtered select.
    */
   protected SelectStatement filteredQuery;
   /**
    * Template whose table and condition start each query built by buildSchemaQuery.
    */
   protected DeleteStatement unfilteredQuery;
   protected InsertStatement parameterizedQuery;

   protected IndexInfoTable() {
   }

   public IndexInfoTable(TableRef table) {
      // The 26 passed here equals the number of column definitions added below.
      this.init(table, 26);
      this.rows.add(this.createParameter("Index", "INTEGER", "10"));
      this.rows.add(this.createParameter("Ordinal", "INTEGER", "10"));
      this.rows.add(this.createParameter("CatalogName", "VARCHAR", "512"));
      this.rows.add(this.createParameter("SchemaName", "VARCHAR", "512"));
      this.rows.add(this.createParameter("TableName", "VARCHAR", "512"));
      this.rows.add(this.createParameter("ColumnName", "VARCHAR", "512"));
      this.rows.add(this.createParameter("ColumnSize", "INTEGER", "10"));
      this.rows.add(this.createParameter("Precision", "INTEGER", "10"));
      this.rows.add(this.createParameter("Scale", "INTEGER", "10"));
      this.rows.add(this.createParameter("DataType", "INTEGER", "10"));
      this.rows.add(this.createParameter("BinaryDataType", "INTEGER", "10"));
      this.rows.add(this.createParameter("IsDbGenerated", "BIT", "5"));
      this.rows.add(this.createParameter("IsOwnedByDB", "BIT", "512"));
      this.rows.add(this.createParameter("IsHidden", "BIT", "5"));
      this.rows.add(this.createParameter("IsNullable", "BIT", "5"));
      this.rows.add(this.createParameter("IsReadonly", "BIT", "5"));
      this.rows.add(this.createParameter("IsKey", "BIT", "5"));
      this.rows.add(this.createParameter("IsAutoIncrement", "BIT", "5"));
      this.rows.add(this.createParameter("DataTypeName", "VARCHAR", "512"));
      this.rows.add(this.createParameter("Description", "TEXT", "5000"));
      this.rows.add(this.createParameter("Reference", "VARCHAR", "2000"));
      this.rows.add(this.createParameter("ExtraInfo", "TEXT", "10000"));
      this.rows.add(this.createParameter("TableType", "VARCHAR", "50"));
      this.rows.add(this.createParameter("CreateTime", "TIMESTAMP", null));
      this.rows.add(this.createParameter("Version", "VARCHAR", "50"));
      this.rows.add(this.createParameter("Edition", "VARCHAR", "50"));
      // Index, DataTypeName and TableType are left out, so Ordinal is at position 0 and CreateTime
      // at position 20 in the rows readRows reads.
      this.filteredQuery = this.buildSelectQuery(new String[]{"Ordinal", "CatalogName", "SchemaName", "TableName", "ColumnName", "ColumnSize", "Precision", "Scale", "DataType", "BinaryDataType", "IsDbGenerated", "IsOwnedByDB", "IsHidden", "IsNullable", "IsReadonly", "IsKey", "IsAutoIncrement", "Description", "Reference", "ExtraInfo", "CreateTime", "Version", "Edition"}, null, null, null);
      this.unfilteredQuery = this.buildDeleteQuery((String[])null, (Object[])null);
      // The column and value arrays line up one to one, so @p0 is Ordinal and @p20 is CreateTime.
      this.parameterizedQuery = this.buildInsertRow(new String[]{"Ordinal", "CatalogName", "SchemaName", "TableName", "ColumnName", "ColumnSize", "Precision", "Scale", "DataType", "BinaryDataType", "IsDbGenerated", "IsOwnedByDB", "IsHidden", "IsNullable", "IsReadonly", "IsKey", "IsAutoIncrement", "Description", "Reference", "ExtraInfo", "CreateTime", "Version", "Edition"}, new Object[]{new ParameterRef("@p0", -1), new ParameterRef("@p1", -1), new ParameterRef("@p2", -1), new ParameterRef("@p3", -1), new ParameterRef("@p4", -1), new ParameterRef("@p5", -1), new ParameterRef("@p6", -1), new ParameterRef("@p7", -1), new ParameterRef("@p8", -1), new ParameterRef("@p9", -1), new ParameterRef("@p10", -1), new ParameterRef("@p11", -1), new ParameterRef("@p12", -1), new ParameterRef("@p13", -1), new ParameterRef("@p14", -1), new ParameterRef("@p15", -1), new ParameterRef("@p16", -1), new ParameterRef("@p17", -1), new ParameterRef("@p18", -1), new ParameterRef("@p19", -1), new ParameterRef("@p20", -1), this.version, this.edition});
   }

   public QueryExecutor buildFilteredQuery(String catalog, String schema, String tableName) {
      SelectStatement query = new SelectStatement(null);
      query.setFrom(this.filteredQuery.getFrom());
      query.setColumns(this.filteredQuery.getColumns());
      QueryContext parameters = new QueryContext();
      ArrayList conditions = new ArrayList();
      if (catalog != null) {
         conditions.add(new Comparison(new ColumnReference("CatalogName"), ComparisonOperator.EQUAL, new ParameterRef("@CatalogName", -1)));
         parameters.add(new ColumnInfo("CatalogName", catalog));
      }

      if (schema != null) {
         conditions.add(new Comparison(new ColumnReference("SchemaName"), ComparisonOperator.EQUAL, new ParameterRef("@SchemaName", -1)));
         parameters.add(new ColumnInfo("SchemaName", schema));
      }

      if (tableName != null) {
         conditions.add(new Comparison(new ColumnReference("TableName"), ComparisonOperator.EQUAL, new ParameterRef("@TableName", -1)));
         parameters.add(new ColumnInfo("TableName", tableName));
      }

      // With every filter null there is no WHERE clause, so the query covers all rows.
      if (conditions.size() > 0) {
         query.setWhere(SqlJunction.combine(conditions, LogicalOperator.And));
      }

      query.setOrderBy(this.filteredQuery.getOrderBy());
      return new QueryExecutor(new ConnectionHandle2(query), this.filterRows(query, parameters));
   }

   /**
    * Builds a delete on the template's table that keeps the template's condition and ANDs in a
    * literal equality test for each non-null argument.
    */
   public QueryExecutor buildSchemaQuery(String catalog, String schema, String tableName) {
      DeleteStatement query = new DeleteStatement(null);
      query.setTable(this.unfilteredQuery.getTable());
      List conditions = new ArrayList();
      // The template's condition is always the first term, so the added tests can only narrow it.
      conditions.add(this.unfilteredQuery.getWhere());
      if (catalog != null) {
         // Values are embedded as string constants rather than parameters, which is why the
         // QueryContext below stays empty.
         conditions.add(new Comparison(new ColumnReference("CatalogName"), ComparisonOperator.EQUAL, new Constant(ValueType.STRING, catalog)));
      }

      if (schema != null) {
         conditions.add(new Comparison(new ColumnReference("SchemaName"), ComparisonOperator.EQUAL, new Constant(ValueType.STRING, schema)));
      }

      if (tableName != null) {
         conditions.add(new Comparison(new ColumnReference("TableName"), ComparisonOperator.EQUAL, new Constant(ValueType.STRING, tableName)));
      }

      query.setWhere(SqlJunction.combine(conditions, LogicalOperator.And));
      return new QueryExecutor(new ConnectionHandle2(query), new QueryContext());
   }

   public ConnectionHandle2 newInsertQuery() {
      return new ConnectionHandle2(this.parameterizedQuery);
   }

   /**
    * Reads every remaining row of a select built from filteredQuery, in order, into one Binding
    * each; an empty result gives an empty array.
    */
   public Binding[] readRows(ResultSet2 result) throws Exception {
      List bindings = new ArrayList();
      ExtraInfoParser parser = new ExtraInfoParser();

      boolean firstRow;
      for(firstRow = true; result.advance(); firstRow = false) {
         // The CreateTime column of the first row is checked once.
         if (firstRow) {
            // When the result has no rows, checkExpired is never called.
            this.checkExpired(result.getValue(20, Types.TIMESTAMP));
         }

         // Indexes follow the select's column order. The INTEGER and BIT columns are unboxed into
         // primitives, so those values must not be null.
         int ordinal = (Integer)result.getValue(0, Types.INTEGER);
         String catalog = (String)result.getValue(1, Types.VARCHAR);
         String schema = (String)result.getValue(2, Types.VARCHAR);
         String tableName = (String)result.getValue(3, Types.VARCHAR);
         String columnName = (String)result.getValue(4, Types.VARCHAR);
         int columnSize = (Integer)result.getValue(5, Types.INTEGER);
         int precision = (Integer)result.getValue(6, Types.INTEGER);
         int scale = (Integer)result.getValue(7, Types.INTEGER);
         int dataType = (Integer)result.getValue(8, Types.INTEGER);
         int binaryDataType = (Integer)result.getValue(9, Types.INTEGER);
         boolean isDbGenerated = (Boolean)result.getValue(10, Types.BOOLEAN);
         boolean isOwnedByDb = (Boolean)result.getValue(11, Types.BOOLEAN);
         boolean isHidden = (Boolean)result.getValue(12, Types.BOOLEAN);
         boolean isNullable = (Boolean)result.getValue(13, Types.BOOLEAN);
         boolean isReadonly = (Boolean)result.getValue(14, Types.BOOLEAN);
         boolean isKey = (Boolean)result.getValue(15, Types.BOOLEAN);
         boolean isAutoIncrement = (Boolean)result.getValue(16, Types.BOOLEAN);
         String description = (String)result.getValue(17, Types.VARCHAR);
         String reference = (String)result.getValue(18, Types.VARCHAR);
         // The ExtraInfo text is parsed by one ExtraInfoParser shared across all rows.
         String extraInfo = (String)result.getValue(19, Types.VARCHAR);
         // Binding takes dataType and binaryDataType before columnSize, precision and scale, which
         // is not the select's order.
         bindings.add(new Binding(ordinal, catalog, schema, tableName, columnName, dataType, binaryDataType, columnSize, precision, scale, isDbGenerated, isOwnedByDb, isHidden, isNullable, isReadonly, isKey, isAutoIncrement, description, reference, parser.parse(extraInfo)));
      }

      return (Binding[])bindings.toArray(new Binding[bindings.size()]);
   }
}
