/*
 * Callback interface through which metadata is emitted piece by piece, such as headers, footers,
 * columns, indexes, foreign keys, attributes and comments, mostly passed as names and strings.
 */
package DalveVo;

public interface MetadataVisitor
{
  void writeHeader(String name);
  void writeFooter(String name);
  void writeColumn(String name, String type, String defaultValue, boolean isKey);
  void writeIndex(String name);
  void writeValue(int type, String value);
  void writeList(String name, String[] parameters);
  void writeComment(String comments);
  void writeTitle(String name);
  void writeEnd(String name);
  void writeAttribute(String name, String value);
  void writeForeignKey(String name, String fkCols, String pkTable, boolean isUnique);
  void writeProperty(String columnName, String prop);
}
