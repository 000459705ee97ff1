/*
 * Exercises BufferedPipe through LiteralPipe, which frames data as an OpenPGP literal data packet.
 * write streams a byte array through the pipe into memory, read parses a new-format packet's
 * length header and pulls the body back out, and literal parses a packet with Bouncy Castle. The
 * first test checks the header bytes and round trips through both parsers, then, if gpg is
 * installed, a gpg decode. The second cuts a packet right after its first partial chunk and
 * expects error code 105.
 */
package DalveVo;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Random;

import org.bouncycastle.openpgp.PGPLiteralData;
import org.bouncycastle.openpgp.bc.BcPGPObjectFactory;
import org.junit.Assume;
import org.junit.Test;

public class BufferedPipeTest {
   /** A literal data packet (tag 11) streamed through the pipe. */
   static class LiteralPipe extends BufferedPipe {
      private final boolean newFormat;
      /**
       * The pipe puts these 9 bytes ahead of the data, which is why the body read back is compared
       * from index 9.
       */
      private final byte[] prefix = { 'b', 3, 'x', '.', 'b', 0, 0, 0, 0 };

      LiteralPipe(boolean newFormat) {
         this.newFormat = newFormat;
      }

      protected boolean isNewFormat() { return newFormat; }
      protected int getPacketTag() { return 11; }
      protected byte[] getPrefix() { return prefix; }
      protected int getPrefixLength() { return prefix.length; }
      /**
       * Bytes that are filled but not yet consumed, the span from readPos to writePos.
       */
      public int readableCount() { return writePos - readPos; }

      /**
       * Refills the whole buffer from the sink; a negative count from readFromSink leaves the
       * buffer empty instead of making writePos negative.
       */
      protected void fillBuffer() {
         int n = readFromSink(buffer, buffer.length);
         readPos = 0;
         writePos = Math.max(n, 0);
      }

      /**
       * Hands the buffered bytes to writeChunked and marks the buffer empty for the next writes.
       */
      protected void drainBuffer() {
         writeChunked(buffer, writePos);
         writePos = 0;
      }
   }

   static byte[] write(boolean newFormat, byte[] data) {
      ByteArrayOutputStream out = new ByteArrayOutputStream();
      LiteralPipe pipe = new LiteralPipe(newFormat);
      pipe.setOutput(new ByteWriter() {
         public void write(byte[] d, int n) { out.write(d, 0, n); }
         public void flush() { }
         public void finish(boolean close) { }
      });
      // Feeds the data in 70000-byte slices with a shorter last one. For example, 300000 bytes go
      // as four slices of 70000 and one of 20000.
      for (int i = 0; i < data.length; i += 70000) {
         pipe.write(Arrays.copyOfRange(data, i, Math.min(data.length, i + 70000)), Math.min(70000, data.length - i));
      }
      pipe.finish(true);
      return out.toByteArray();
   }

   /** Reads the body of a new-format packet back through a pipe. */
   static byte[] read(byte[] packet) {
      LiteralPipe pipe = new LiteralPipe(true);
      // The 5 bytes after the tag byte hold the length header. The first call gives the count of
      // length bytes beyond the first, so the body starts at 2 + extra. The second call gives the
      // length that limits the pipe.
      int extra = (int)pipe.readLength(Arrays.copyOfRange(packet, 1, 6), true, true);
      pipe.setLimit(pipe.readLength(Arrays.copyOfRange(packet, 1, 6), true, false));
      // setSealed gets whether the first length byte is a partial length.
      pipe.setSealed(FrameCodec.isPartial(packet[1]));
      ByteArrayInputStream in = new ByteArrayInputStream(packet, 2 + extra, packet.length);
      pipe.setSink(new ByteReader() {
         public int readByte() { return in.read(); }
         public int readBytes(byte[] t, int n) { return in.read(t, 0, n); }
      });
      ByteArrayOutputStream body = new ByteArrayOutputStream();
      byte[] chunk = new byte[50000];
      // Reading stops at the first call that returns 0 or less.
      for (int n; (n = pipe.readBytes(chunk, chunk.length)) > 0; ) {
         body.write(chunk, 0, n);
      }
      return body.toByteArray();
   }

   static byte[] literal(byte[] packet) throws Exception {
      PGPLiteralData data = (PGPLiteralData)new BcPGPObjectFactory(packet).nextObject();
      return data.getInputStream().readAllBytes();
   }

   @Test
   public void streamsLiteralBodyWithPartialLengths() throws Exception {
      // Seeded random bytes keep the run repeatable. 300000 bytes need more than one 2^17 partial
      // chunk, so the packet carries several length headers.
      byte[] data = new byte[300000];
      new Random(1).nextBytes(data);
      byte[] packet = write(true, data);
      // 0xCB is the new-format header byte for tag 11, 0xC0 | 11.
      assertEquals(0xCB, packet[0] & 255);
      assertEquals(0xF1, packet[1] & 255); // a partial length of 2^17
      assertArrayEquals(data, literal(packet));
      byte[] body = read(packet);
      // The body read back begins with the 9 prefix bytes, so the data starts at index 9.
      assertArrayEquals(data, Arrays.copyOfRange(body, 9, body.length));

      byte[] old = write(false, data);
      // Old format sets bit 7, puts the tag in bits 5 to 2 and uses length type 3 (indeterminate):
      // 0x80 | 44 | 3 = 0xAF.
      assertEquals(0x80 | 11 << 2 | 3, old[0] & 255);
      assertArrayEquals(data, literal(old));

      // The rest needs gpg at this path and is skipped without it; gpg -d must write the packet's
      // literal data to out and exit with 0.
      Assume.assumeTrue(new File("/usr/bin/gpg").canExecute());
      File dir = Files.createTempDirectory("g").toFile();
      File in = new File(dir, "in.pgp"), out = new File(dir, "out");
      Files.write(in.toPath(), packet);
      Process p = new ProcessBuilder("gpg", "--batch", "--homedir", dir.getPath(), "-o", out.getPath(), "-d",
         in.getPath()).redirectErrorStream(true).start();
      p.getInputStream().readAllBytes();
      assertEquals(0, p.waitFor());
      assertArrayEquals(data, Files.readAllBytes(out.toPath()));
      // Stops the agent that gpg started for this home directory, then the directory is removed.
      new ProcessBuilder("gpgconf", "--homedir", dir.getPath(), "--kill", "gpg-agent").start().waitFor();
      new ProcessBuilder("rm", "-rf", dir.getPath()).start().waitFor();
   }

   @Test
   public void streamCutBeforeAPartialHeaderFails() {
      // 200000 bytes plus the 9-byte prefix exceed one 131072-byte chunk. The cut copy keeps the 2
      // header bytes and that first chunk, but not the length header that should follow it.
      byte[] packet = write(true, new byte[200000]);
      SendManagerException e = assertThrows(SendManagerException.class,
         () -> read(Arrays.copyOf(packet, 2 + 131072)));
      assertEquals(105, e.getCode());
   }
}
