package DalveVo;

import java.io.File;

/**
 * Tells what kind of document a data URI names.
 */
final class UriResolver
{
  private UriResolver()
  {
  }

  /**
   * http and https URIs are remote; a file URI or an absolute path is local when the file exists;
   * any other path is relative to the file location. A missing file or another scheme is
   * UNRESOLVED.
   */
  static UriKinds resolve(String uri, ConnectionSettings connection)
  {
    String lower = uri.toLowerCase();
    if (lower.startsWith("http://"))
    {
      return UriKinds.REMOTE;
    }
    if (lower.startsWith("https://"))
    {
      return UriKinds.REMOTE_SECURE;
    }
    // a scheme has two characters at least, so a drive letter (C:\) is a path
    if (!lower.startsWith("file:") && lower.matches("[a-z][a-z0-9+.-]+:.*"))
    {
      return UriKinds.UNRESOLVED;
    }
    File file = new File(MapUtil.toFilePath(uri));
    if (!file.isAbsolute())
    {
      return UriKinds.LOCAL_RELATIVE;
    }
    return file.isFile() ? UriKinds.LOCAL : UriKinds.UNRESOLVED;
  }
}
