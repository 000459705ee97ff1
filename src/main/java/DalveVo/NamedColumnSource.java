/*
 * Exposes one row of a row map as a single-row result set over fixed columns. The constructor
 * turns each name into a lookup record. bindRow pulls each column's value from a row's map by that
 * record and rewinds the cursor. After that, advance succeeds once and getValue returns the bound
 * values.
 */
package DalveVo;

import java.sql.Types;
import java.util.List;

class NamedColumnSource implements ResultSet2 {
   private Binding[] columns;
   private Value[] values;
   private int currentRow = -1;
   private ColumnRecord[] columnKeys;
   private boolean useNonNullDefault;

   public static ColumnRecord createColumnRecord(Value value) {
      ColumnRecord record = ColumnFactory.create(true, "", null, new int[]{1}, new int[]{1});
      record.setValue(value);
      return record;
   }

   public NamedColumnSource(Binding[] columns, List<String> names, boolean useNonNullDefault) {
      this.columns = columns;
      this.values = new Value[this.columns.length];
      this.columnKeys = new ColumnRecord[this.columns.length];

      for(int i = 0; i < this.columns.length; ++i) {
         // names is read by column index, so it needs at least as many entries as there are
         // columns; the same name is passed as both name arguments of the holder.
         this.columnKeys[i] = createColumnRecord(new ValueHolder2(names.get(i), names.get(i), Types.VARCHAR, false));
      }

      this.useNonNullDefault = useNonNullDefault;
   }

   public void bindRow(Value row) {
      RowMap rowMap = (RowMap)row.getRowMap();

      for(int i = 0; i < this.columns.length; ++i) {
         if (rowMap.containsKey(this.columnKeys[i])) {
            // Only the first element of the list stored under the key is used.
            this.values[i] = rowMap.get(this.columnKeys[i]).get(0);
         } else {
            this.values[i] = this.useNonNullDefault ? ValueHolder2.NON_NULL : ValueHolder2.NULL_VALUE;
         }
      }

      // Resetting to -1 lets the next advance move onto the freshly bound row.
      this.currentRow = -1;
   }

   @Override
   public boolean hasPendingRows() throws Exception {
      return false;
   }

   @Override
   public boolean advance() throws Exception {
      // only a single row is available
      if (this.currentRow + 1 > 0) {
         return false;
      } else {
         ++this.currentRow;
         return true;
      }
   }

   @Override
   public boolean seek(int row) throws Exception {
      // Only the position before the row can be sought, which rewinds the same way bindRow does;
      // any other row is refused without moving.
      if (row == -1) {
         this.currentRow = -1;
         return true;
      } else {
         return false;
      }
   }

   @Override
   public void close() throws Exception {
   }

   @Override
   public Binding[] getColumns() throws Exception {
      return this.columns;
   }

   @Override
   public Object getValue(int column) throws Exception {
      return column >= 0 && column < this.columns.length ? this.values[column] : null;
   }

   @Override
   public Object getValueAt(int column, int row) throws Exception {
      return this.getValue(column);
   }

   @Override
   public int getColumnCount() {
      return this.columns.length;
   }

   @Override
   public int getRowCount() throws Exception {
      return 0;
   }

   @Override
   public void setProgress(ProgressMonitor monitor) {
   }
}
