/*
 * Checks ZipEntryHeader's fields and the StreamHasher key stream against zip4j, the unzip command
 * and Commons Compress. writeZip lays out a one-entry archive by hand (local header, data, central
 * directory and end record), encrypted with the traditional ZIP scheme through StreamHasher. The
 * reading tests decrypt an entry that zip4j wrote and parse the WinZip AES and PKWARE
 * strong-encryption extra fields.
 */
package DalveVo;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.util.Random;
import java.util.zip.CRC32;
import java.util.zip.Deflater;
import java.util.zip.Inflater;
import net.lingala.zip4j.ZipFile;
import net.lingala.zip4j.model.FileHeader;
import net.lingala.zip4j.model.ZipParameters;
import net.lingala.zip4j.model.enums.AesKeyStrength;
import net.lingala.zip4j.model.enums.EncryptionMethod;
import org.apache.commons.compress.archivers.zip.PKWareExtraHeader.EncryptionAlgorithm;
import org.apache.commons.compress.archivers.zip.X0017_StrongEncryptionHeader;
import org.apache.commons.compress.archivers.zip.ZipArchiveEntry;
import org.apache.commons.compress.archivers.zip.ZipShort;
import org.junit.Assume;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ZipEntryHeaderTest {
   // 2024-05-17 10:20:30 in MS-DOS date/time
   private static final int DOS_TIME = 44 << 25 | 5 << 21 | 17 << 16 | 10 << 11 | 20 << 5 | 15;
   /**
    * 42 bytes repeated 40 times gives 1680 bytes of text that deflates well.
    */
   private static final byte[] TEXT = "Entries under a traditional ZIP password. ".repeat(40).getBytes(UTF_8);

   @Rule
   public TemporaryFolder tmp = new TemporaryFolder();

   @Test
   public void zipWrittenWithTraditionalPasswordIsReadByZip4j() throws Exception {
      ZipEntryHeader header = new ZipEntryHeader("docs/note.txt");
      File zip = writeZip(header, "s3cret");
      try (ZipFile reader = new ZipFile(zip, "s3cret".toCharArray())) {
         FileHeader entry = reader.getFileHeader("docs/note.txt");
         assertEquals(EncryptionMethod.ZIP_STANDARD, entry.getEncryptionMethod());
         // The epoch time that ZipEntryHeader derives from the DOS time must equal the one zip4j
         // derives.
         assertEquals(header.getLastModified(), entry.getLastModifiedTimeEpoch());
         try (InputStream in = reader.getInputStream(entry)) {
            assertArrayEquals(TEXT, in.readAllBytes());
         }
      }
   }

   @Test
   public void zipWrittenWithTraditionalPasswordIsReadByUnzip() throws Exception {
      Assume.assumeTrue(new File("/usr/bin/unzip").canExecute());
      File zip = writeZip(new ZipEntryHeader("note.txt"), "s3cret");
      // -p writes the entry to stdout, and -P supplies the password.
      Process unzip = new ProcessBuilder("unzip", "-p", "-P", "s3cret", zip.getPath(), "note.txt").start();
      assertArrayEquals(TEXT, unzip.getInputStream().readAllBytes());
      // The exit status is checked only after stdout has been drained.
      assertEquals(0, unzip.waitFor());
   }

   @Test
   public void readsEntriesThatZip4jWrote() throws Exception {
      File zip = tmp.newFile("in.zip");
      // The file is deleted so that zip4j creates the archive itself instead of opening an empty
      // existing file.
      zip.delete();
      ZipParameters params = new ZipParameters();
      params.setEncryptFiles(true);
      params.setEncryptionMethod(EncryptionMethod.ZIP_STANDARD);
      params.setFileNameInZip("plain.txt");
      ZipFile writer = new ZipFile(zip, "pw".toCharArray());
      writer.addStream(new ByteArrayInputStream(TEXT), params);
      // The same parameters are reused for the second entry, with only the method, strength and
      // name changed.
      params.setEncryptionMethod(EncryptionMethod.AES);
      params.setAesKeyStrength(AesKeyStrength.KEY_STRENGTH_256);
      params.setFileNameInZip("aes.txt");
      writer.addStream(new ByteArrayInputStream(TEXT), params);
      writer.close();

      try (org.apache.commons.compress.archivers.zip.ZipFile reader = org.apache.commons.compress.archivers.zip.ZipFile.builder().setFile(zip).get()) {
         // traditional password: the keys decrypt the 12-byte header and the data
         ZipArchiveEntry plain = reader.getEntry("plain.txt");
         // The raw stream is still encrypted and begins with the 12-byte encryption header.
         byte[] data = reader.getRawInputStream(plain).readAllBytes();
         StreamHasher keys = new StreamHasher("pw".getBytes(UTF_8));
         for (int i = 0; i < data.length; i++) {
            data[i] ^= keys.nextByte();
            // The key stream is updated with the decrypted byte, matching writeZip, which updates
            // with the plain byte before it is encrypted.
            keys.update(data[i]);
         }
         // zip4j streams with a data descriptor, so the check byte is the DOS time's second byte
         ZipEntryHeader header = new ZipEntryHeader("plain.txt");
         try (ZipFile headers = new ZipFile(zip)) {
            // zip4j's stored DOS time is loaded into the header so its conversions can be
            // compared.
            header.setDosTime((int) headers.getFileHeader("plain.txt").getLastModifiedTime());
         }
         assertEquals(plain.getTime(), header.getLastModified());
         // Worked through: the check byte is (dosTime >>> 8) & 255, the second-lowest byte of the
         // DOS time.
         assertEquals(header.getDosTime() >>> 8 & 255, data[11] & 255);
         // true means raw deflate with no zlib wrapper, which is what ZIP method 8 stores.
         Inflater inflater = new Inflater(true);
         // The 12 decrypted header bytes are skipped before inflating.
         inflater.setInput(data, 12, data.length - 12);
         byte[] out = new byte[TEXT.length];
         assertEquals(TEXT.length, inflater.inflate(out));
         assertArrayEquals(TEXT, out);

         // WinZip AES extra field 0x9901: AE-2, strength 3 (AES-256), real method deflate
         ZipEntryHeader aes = new ZipEntryHeader("aes.txt");
         aes.parseAesExtra(reader.getEntry("aes.txt").getExtraField(new ZipShort(0x9901)).getCentralDirectoryData());
         // With the entry marked encrypted, the effective method reports 99 while
         // getCompressionMethod keeps the real method 8.
         aes.setEncrypted(true);
         assertEquals(3, aes.getAesStrength());
         assertEquals(8, aes.getCompressionMethod());
         assertEquals(99, aes.getEffectiveCompressionMethod());
         assertTrue(aes.isAesVersion2());
      }
   }

   @Test
   public void strongEncryptionFieldAgreesWithCommonsCompress() throws Exception {
      // PKWARE 0x0017: format 2, AlgId 0x660F, 192 bits, flags 1, no recipients
      byte[] field = {2, 0, 0x0F, 0x66, (byte) 192, 0, 1, 0, 0, 0, 0, 0};
      X0017_StrongEncryptionHeader served = new X0017_StrongEncryptionHeader();
      served.parseCentralDirectoryFormat(field, 0, field.length);
      assertEquals(EncryptionAlgorithm.AES192, served.getEncryptionAlgorithm());
      ZipEntryHeader header = new ZipEntryHeader();
      header.parseExtraField(field);
      assertTrue(header.isAesEncrypted());
      // 192-bit AES maps to strength 2, just as 256-bit maps to 3 in the WinZip field above.
      assertEquals(2, header.getAesStrength());
   }

   /** Writes one deflated entry under a traditional password, laid out by hand around ZipEntryHeader's fields. */
   private File writeZip(ZipEntryHeader header, String password) throws Exception {
      header.setPassword(password);
      header.setDosTime(DOS_TIME);
      CRC32 crc = new CRC32();
      crc.update(TEXT);
      header.setCrc(crc.getValue());
      header.setUncompressedSize(TEXT.length);
      // Level 9 with nowrap set produces raw deflate data.
      Deflater deflater = new Deflater(9, true);
      deflater.setInput(TEXT);
      deflater.finish();
      ByteArrayOutputStream packed = new ByteArrayOutputStream();
      byte[] buf = new byte[4096];
      while (!deflater.finished()) packed.write(buf, 0, deflater.deflate(buf));

      // 12-byte encryption header: 11 random bytes and the CRC's top byte, then the data
      byte[] data = new byte[12 + packed.size()];
      // The fixed seed makes the 11 random header bytes the same on every run.
      new Random(7).nextBytes(data);
      // The check byte is the CRC's top byte because this layout writes no data descriptor.
      data[11] = (byte) (header.getCrc() >>> 24);
      System.arraycopy(packed.toByteArray(), 0, data, 12, packed.size());
      StreamHasher keys = new StreamHasher(header.getPassword().getBytes(UTF_8));
      for (int i = 0; i < data.length; i++) {
         byte plain = data[i];
         data[i] ^= keys.nextByte();
         // The key stream advances on the plain byte saved before the XOR, not on the ciphertext.
         keys.update(plain);
      }
      // The compressed size includes the 12-byte encryption header.
      header.setCompressedSize(data.length);
      header.setOffset(0);

      byte[] name = header.getFileName().getBytes(UTF_8);
      // 98 = 30 (local header) + 46 (central directory record) + 22 (end record); the name appears
      // twice and the data once.
      ByteBuffer out = ByteBuffer.allocate(98 + 2 * name.length + data.length).order(ByteOrder.LITTLE_ENDIAN);
      out.putInt(0x04034b50);
      commonFields(out, header, name.length);
      out.put(name).put(data);
      // The central directory starts right after the entry data, and its offset goes into the end
      // record.
      int directory = out.position();
      // Version made by 20, followed by the fields the local header also has.
      out.putInt(0x02014b50).putShort((short) 20);
      commonFields(out, header, name.length);
      // Comment length 0, disk start and internal attributes packed as one zero int, external
      // attributes 0, then the local header's offset.
      out.putShort((short) 0).putInt(0).putInt(0).putInt((int) header.getOffset()).put(name);
      // Disk numbers 0, then one entry on this disk and one entry in total.
      out.putInt(0x06054b50).putInt(0).putShort((short) 1).putShort((short) 1);
      // 12 bytes of the end record are already written, so subtracting them and the directory's
      // start gives the central directory's size.
      out.putInt(out.position() - 12 - directory).putInt(directory).putShort((short) 0);
      File zip = tmp.newFile();
      Files.write(zip.toPath(), out.array());
      return zip;
   }

   // the fields a local header shares with its central directory record; flag bit 0 = encrypted
   private static void commonFields(ByteBuffer out, ZipEntryHeader header, int nameLength) {
      // Version needed 20, general purpose flag 1, the method, then the DOS time and date as one
      // int.
      out.putShort((short) 20).putShort((short) 1).putShort((short) header.getCompressionMethod()).putInt(header.getDosTime());
      out.putInt((int) header.getCrc()).putInt((int) header.getCompressedSize()).putInt((int) header.getUncompressedSize());
      out.putShort((short) nameLength).putShort((short) 0);
   }
}
