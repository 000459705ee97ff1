package DalveVo;

import java.io.File;

/**
 *  SystemConstants.java - provides common system level constants.
 */
public class SystemConstants {

    // An empty byte array
    public static final byte[] EMPTY_BYTES = new byte[0];

    // An empty char array
    public static final char[] EMPTY_CHARS = new char[0];

    // The carriage return character
    public static final byte[] CR = new byte[] { (byte)0x0d };

    // The Linux/Unix LF
    public static final byte[] LF = new byte[] { (byte)0x0a };

    // The ASCII space character
    public static final byte[] SPACE = new byte[] { (byte)0x20 };

    // The ASCII TAB character
    public static final byte[] TAB = new byte[] { (byte)0x09 };

    // The Windows CRLF
    public static final byte[] CRLF = new byte[] { (byte)0x0d, (byte)0x0a };

    // The two Windows CRLF concatenated
    public static final byte[] DOUBLE_CRLF = new byte[] { 
            (byte)0x0d, (byte)0x0a, (byte)0x0d, (byte)0x0a 
        };

    // The file separator in the system
    public static final String FILE_SEPARATOR = File.separator;
    
    // The line separator in the system
    public static final String LINE_SEPARATOR = lineSeparator();
    
    // The bytes of the line separator
    public static final byte[] LINE_SEPARATOR_BYTES = ByteUtil.toBytes(LINE_SEPARATOR); 

    // The current JDK version.
    public static final String JDK_VERSION = jdkVersion();
    
    public static String lineSeparator() {
        // Falls back to CRLF when the property is not set.
        return System.getProperty("line.separator", "\r\n");
    }

    public static String jdkVersion() {
        // Falls back to "1.1" when the property is missing.
        String ver = System.getProperty("java.version", "1.1");
        // Drops a leading "1." so "1.8.0" gives "JDK8.0"; otherwise the whole string is kept,
        // so "17.0.2" gives "JDK17.0.2" and "17" gives "JDK17".
        return "JDK" + (ver.startsWith("1.") ? ver.substring(2) : ver);        
    }

}
