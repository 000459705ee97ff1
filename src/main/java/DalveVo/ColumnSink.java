package DalveVo;

/**
 * Receives column details from a producer in three shapes, each an overload of report.
 */
public interface ColumnSink {
   void report(String value1, String value2, String value3, String value4, String value5, String value6, String value7, boolean flag);

   void report(byte[] data, String value1, String value2, String value3, boolean[] flags);

   void report(int code, String value1, String value2);
}
