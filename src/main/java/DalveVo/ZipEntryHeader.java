/*
 * Holds the metadata for one ZIP entry: name, sizes, CRC, offset, timestamps, compression method
 * and encryption settings. Encryption is tracked in encryptionType, which setEncrypted and
 * parseExtraField write. parseAesExtra and parseExtraField fill the AES vendor, strength and
 * compression method from extra-field bytes. The modification time is kept as milliseconds or as a
 * packed DOS value, and getDosTime and getLastModified both prefer a nonzero DOS value. clone
 * copies the fields into a new instance of the runtime class.
 */
package DalveVo;

import java.io.IOException;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public class ZipEntryHeader {
   private String label = "";
   private String fileName;
   private String comment = "";
   private int aesStrength = 0;
   private int version = 0;
   private int encryptionType = 0;
   private int compressionMethod = 8;
   private int versionNeeded = 4;
   private int diskNumber = 0;
   private long crc = -1L;
   private long compressedSize = -1L;
   private long uncompressedSize = -1L;
   private boolean encrypted = false;
   private boolean dataDescriptor = false;
   private boolean directory = false;
   private boolean symlink = false;
   private boolean extraFieldPresent = false;
   private long lastModified = 0L;
   private int dosTime = 0;
   private int diskStart = -1;
   private int externalVersion = 20;
   private boolean unicode = false;
   private byte[] extraData = new byte[0];
   private byte[] fileData = null;
   private String password = "";
   /**
    * Public, so direct writes skip the unicode check in setOffset.
    */
   public long offset = -1L;
   private int externalAttributes = -1;
   private int aesVendor = 0;
   private byte[] emptyBytes = SystemConstants.EMPTY_BYTES;

   public ZipEntryHeader() {
   }

   public ZipEntryHeader(String fileName) {
      this.fileName = fileName;
   }

   public void setUnicode(boolean unicode) {
      this.unicode = unicode;
   }

   public String getFileName() {
      return this.fileName;
   }

   public void setFileName(String fileName) {
      this.fileName = fileName;
   }

   public int getCompressionMethod() {
      return this.compressionMethod;
   }

   public void setCompressionMethod(int compressionMethod) {
      this.compressionMethod = compressionMethod;
   }

   // encrypted entries report method 99
   public int getEffectiveCompressionMethod() {
      return this.isEncrypted() ? 99 : this.compressionMethod;
   }

   public long getCrc() {
      return this.crc;
   }

   public void setCrc(long crc) {
      this.crc = crc;
   }

   public long getCompressedSize() {
      return this.compressedSize;
   }

   public void setCompressedSize(long compressedSize) {
      this.compressedSize = compressedSize;
   }

   public long getUncompressedSize() {
      return this.uncompressedSize;
   }

   public void setUncompressedSize(long uncompressedSize) {
      this.uncompressedSize = uncompressedSize;
   }

   public boolean isDataDescriptor() {
      return this.dataDescriptor;
   }

   public void setDataDescriptor(boolean dataDescriptor) {
      this.dataDescriptor = dataDescriptor;
   }

   public boolean isEncrypted() {
      // Only type 2, set by setEncrypted(true), counts here; type 1 from parseExtraField is
      // reported by isAesEncrypted.
      return this.encryptionType == 2;
   }

   public boolean isAesVersion2() {
      // aesVendor comes only from parseAesExtra, so this stays false until that method has read
      // vendor 2.
      return this.encryptionType == 2 && this.aesVendor == 2;
   }

   public void setEncrypted(boolean encrypted) {
      this.encryptionType = encrypted ? 2 : 0;
   }

   public boolean isEncryptedAny() {
      return this.isEncrypted() || this.isAesEncrypted();
   }

   public boolean isAesEncrypted() {
      // Type 1 counts only with a strength of 1, 2 or 3. An unlisted algorithm in parseExtraField
      // leaves strength unchanged, so at its default of 0 this stays false.
      return this.encryptionType == 1 && (this.aesStrength == 1 || this.aesStrength == 2 || this.aesStrength == 3);
   }

   public int getAesStrength() {
      return this.aesStrength;
   }

   public void setDiskStart(int diskStart) {
      this.diskStart = diskStart;
   }

   public byte[] getExtraData() {
      return this.extraData;
   }

   public void setExtraData(byte[] extraData) {
      this.extraData = extraData;
   }

   public void setExternalAttributes(int externalAttributes) {
      this.externalAttributes = externalAttributes;
   }

   public long getOffset() {
      return this.offset;
   }

   public void setOffset(long offset) {
      this.offset = offset;
      // Offsets from 4294967295 upward set unicode, while 4294967294 does not; a smaller offset
      // set later never clears the flag.
      if (this.offset > 4294967294L) {
         this.setUnicode(true);
      }

   }

   public int getVersion() {
      return this.version;
   }

   public void setVersion(int version) {
      this.version = version;
   }

   public String getPassword() {
      return this.password;
   }

   public void setPassword(String password) {
      this.password = password;
   }

   public void setExternalVersion(int externalVersion) {
      this.externalVersion = externalVersion;
   }

   public void parseAesExtra(byte[] data) throws IOException {
      // The extra block must be exactly 7 bytes. The vendor at offset 0 must be 1 or 2. Byte 4
      // gives the strength as a signed byte, and the value at offset 5 replaces the compression
      // method.
      if (data.length != 7) {
         throw new IOException("AES: Unrecognized format for extra data.");
      } else {
         this.aesVendor = ByteReader.read(data, 0);
         if (this.aesVendor != 1 && this.aesVendor != 2) {
            throw new IOException("AES: Unknown specification. [" + String.valueOf(this.aesVendor) + "]");
         } else {
            ByteReader.read(data, 2);
            this.aesStrength = data[4];
            this.setCompressionMethod(ByteReader.read(data, 5));
         }
      }
   }

   public void parseExtraField(byte[] data) throws IOException {
      // Four values are read, at offsets 0, 2, 4 and 6, and only format and algorithm decide
      // anything. Format 2 marks type 1, and algorithms 26126, 26127 and 26128 map to strengths 1,
      // 2 and 3.
      int format = ByteReader.read(data, 0);
      int algorithm = ByteReader.read(data, 2);
      ByteReader.read(data, 4);
      ByteReader.read(data, 6);
      if (format == 2) {
         this.encryptionType = 1;
         if (algorithm == 26126) {
            this.aesStrength = 1;
         } else if (algorithm == 26127) {
            this.aesStrength = 2;
         } else if (algorithm == 26128) {
            this.aesStrength = 3;
         }
      }

   }

   // packs the modification time into the MS-DOS date/time format
   public int getDosTime() {
      if (this.dosTime != 0) {
         return this.dosTime;
      } else {
         Date date = new Date(this.lastModified);
         GregorianCalendar calendar = new GregorianCalendar();
         calendar.setTime(date);
         // Years before 1980 cannot be packed and give 0. The default lastModified of 0 falls
         // here, and 0 also reads as unset in the check above.
         if (calendar.get(Calendar.YEAR) < 1980) {
            return 0;
         } else {
            // Fields are taken in the default time zone. Example: 2000-01-01 00:00:10 gives 20<<25
            // | 1<<21 | 1<<16 | 5 = 673251333. Seconds are halved, so 11 s packs like 10 s, and
            // years from 2108 wrap through the 7-bit mask.
            int year = calendar.get(Calendar.YEAR) - 1980 & 127;
            int month = calendar.get(Calendar.MONTH) + 1 & 15;
            int day = calendar.get(Calendar.DAY_OF_MONTH) & 31;
            int hour = calendar.get(Calendar.HOUR_OF_DAY) & 31;
            int minute = calendar.get(Calendar.MINUTE) & 63;
            int seconds = calendar.get(Calendar.SECOND) >> 1 & 31;
            return year << 25 | month << 21 | day << 16 | hour << 11 | minute << 5 | seconds;
         }
      }
   }

   public void setDosTime(int dosTime) {
      this.dosTime = dosTime;
   }

   public long getLastModified() {
      // A nonzero dosTime takes precedence, so the result then has two-second precision.
      if (this.dosTime != 0) {
         return this.dosTimeToMillis(this.dosTime);
      } else {
         return this.lastModified;
      }
   }

   public long dosTimeToMillis(int time) {
      int seconds = 2 * (time & 31);
      int minute = time >>> 5 & 63;
      int hour = time >>> 11 & 31;
      int day = time >>> 16 & 31;
      int month = time >>> 21 & 15;
      // Calendar months start at 0, while the packed month starts at 1.
      month -= 1;
      int yearOffset = time >>> 25 & 127;
      int year = yearOffset + 1980;
      // Built in the default time zone, so 673251333 turns back into 2000-01-01 00:00:10 local
      // time; seconds always come out even.
      GregorianCalendar calendar = new GregorianCalendar(year, month, day, hour, minute, seconds);
      return calendar.getTimeInMillis();
   }

   @Override
   public Object clone() {
      try {
         // newInstance needs an accessible no-argument constructor on the runtime class; any
         // failure is wrapped in SendManagerException.
         ZipEntryHeader copy = this.getClass().newInstance();
         copy.label = this.label;
         copy.fileName = this.fileName;
         copy.comment = this.comment;
         copy.aesStrength = this.aesStrength;
         copy.version = this.version;
         copy.encryptionType = this.encryptionType;
         copy.compressionMethod = this.compressionMethod;
         copy.versionNeeded = this.versionNeeded;
         copy.diskNumber = this.diskNumber;
         copy.crc = this.crc;
         copy.compressedSize = this.compressedSize;
         copy.uncompressedSize = this.uncompressedSize;
         copy.encrypted = this.encrypted;
         copy.dataDescriptor = this.dataDescriptor;
         copy.directory = this.directory;
         copy.symlink = this.symlink;
         copy.lastModified = this.lastModified;
         copy.dosTime = this.dosTime;
         copy.diskStart = this.diskStart;
         copy.externalVersion = this.externalVersion;
         copy.unicode = this.unicode;
         // The extraData and fileData arrays are shared with the copy, not duplicated.
         copy.extraData = this.extraData;
         copy.fileData = this.fileData;
         copy.password = this.password;
         copy.offset = this.offset;
         copy.externalAttributes = this.externalAttributes;
         copy.aesVendor = this.aesVendor;
         copy.emptyBytes = this.emptyBytes;
         return copy;
      } catch (Exception e) {
         throw new SendManagerException(e);
      }
   }
}
