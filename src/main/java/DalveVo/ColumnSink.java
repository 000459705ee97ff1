/*
 * Callback contract with three report overloads: a file or folder entry, a data block with request
 * details and a boolean array, and a code with two values.
 */
package DalveVo;

public interface ColumnSink {
   void report(String fileName, String filePath, String createdDate, String modifiedDate, String modifiedBy, String checkedOutBy, String sourceControlVersion, boolean isFolder);

   void report(byte[] data, String requestUrl, String contentType, String contentRange, boolean[] cancel);

   void report(int code, String value1, String value2);
}
