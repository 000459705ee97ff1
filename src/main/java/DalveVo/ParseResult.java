package DalveVo;

import java.io.Closeable;
import java.io.IOException;

/**
 * What a parse leaves: the stream it read, open until its resources are freed, and the size of
 * the document.
 */
class ParseResult
{
  private Closeable source;
  PhysicalSize physicalSize;

  /**
   * The source may be null; freeing then closes nothing.
   */
  ParseResult(Closeable source)
  {
    this.source = source;
  }

  void setPhysicalSize(PhysicalSize physicalSize)
  {
    this.physicalSize = physicalSize;
  }

  /** Closes the stream that was read. */
  void freeResources()
  {
    try
    {
      if (source != null)
      {
        source.close();
      }
    }
    catch (IOException e)
    {
    }
    // Cleared even when close throws, so a second call does nothing.
    source = null;
  }

  /** Frees the resources and drops the size. */
  void dispose()
  {
    // The stream is closed before the size is dropped, and dispose never throws.
    freeResources();
    physicalSize = null;
  }
}
