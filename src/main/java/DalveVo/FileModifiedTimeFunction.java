/*
 * Implements a one-argument SQL function that returns a file's last-modified time as a timestamp.
 * An empty argument, a path that cannot form a File, or a path that is not an existing regular
 * file all raise the same invalid-URI error.
 */
package DalveVo;

import java.io.File;
import java.sql.Types;

/**
 * <p>
 * The function fileModifiedTime
 * </p>
 */
public class FileModifiedTimeFunction extends AbstractFunction
{
  public FileModifiedTimeFunction()
  {
    super("FILEMODIFIEDTIME", Types.TIMESTAMP, 1, 1);
  }

  @Override
  public Object evaluate(CallContext ctx, Object[] args) throws Exception
  {
    checkArguments(args);

    String uri = NumberConversion.asString(args[0], (String)null);
    if (MapUtil.isEmpty(uri))
    {
      throw MessageCatalog.formatWithType("Function", "The URI is invalid '{0}'.", new Object[] { "" });
    }

    uri = MapUtil.toFilePath(uri);
    
    File file;
    try
    {
      file = new File(uri);
    }
    catch (Exception e)
    {
      throw MessageCatalog.formatWithType("Function", "The URI is invalid '{0}'.", new Object[] { uri });
    }
    
    if (file != null && MapUtil.fileExists(file) && file.isFile())
    {
      long lastModifiedTime = file.lastModified();
      
      // lastModified gives milliseconds since the epoch, which are turned into the returned date
      // value.
      return DateTimeValue.fromEpochMillis(lastModifiedTime, false).toDateValue();
    }
    else
    {
      throw MessageCatalog.formatWithType("Function", "The URI is invalid '{0}'.", new Object[] { uri });
    }
  }
}
