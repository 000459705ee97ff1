package DalveVo;

import java.io.IOException;
import java.io.InputStream;
import java.nio.channels.SeekableByteChannel;
import java.nio.file.Files;
import java.nio.file.Paths;
import org.apache.commons.compress.utils.SeekableInMemoryByteChannel;

/**
 * A seekable archive input: a file, bytes in memory, or a stream read into memory.
 */
class ArchiveSource {
  private final SeekableByteChannel channel;

  public ArchiveSource(InputStream in) throws IOException {
    // The whole stream is read into memory, because reading 7z needs seeking.
    this(in.readAllBytes());
  }

  public ArchiveSource(byte[] data) {
    channel = new SeekableInMemoryByteChannel(data);
  }

  /** Opens the file for reading, the one mode ("r") the updater asks for. */
  public ArchiveSource(String fileName, String mode) throws IOException {
    // Opened with no options, the channel is read-only whatever mode says.
    channel = Files.newByteChannel(Paths.get(fileName));
  }

  public SeekableByteChannel getChannel() {
    return channel;
  }

  public void seek(long position) throws IOException {
    channel.position(position);
  }

  public void close() throws IOException {
    channel.close();
  }
}
