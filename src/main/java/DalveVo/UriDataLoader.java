package DalveVo;

/**
 * Data loader for a URI or inline text.
 */
public class UriDataLoader
{
  protected ParseResult result = null;
  ContentTypeHandler handler;
  protected DataWriter writer = null;
  protected MetadataException error = null;
  private boolean closed = false;
  private ErrorChecker errorChecker;

  /**
   * Constructor
   */
  public UriDataLoader()
  {
  }

  /**
   * Load data
   */
  protected void loadDataSource(SessionContext session)
    throws MetadataException
  {
    // Obtain the connection properties
    ConnectionSettings connProps = (ConnectionSettings)session.getObject("connection");

    // base location used to resolve relative URIs
    String xmlLocation = session.getAttribute("filelocation");

    String uriName = session.getAttribute("uri");
    String data = session.getAttribute("text");
    boolean ignoreContentTypeCheck = MapUtil.toBoolean(session.getAttribute("ignorecontenttype"), false);
    // parsedata defaults to true, so noparse is set only when it is explicitly false.
    boolean noparse = !MapUtil.toBoolean(session.getAttribute("parsedata"), true);

    // Used for differentiating between a document and a URI for a document
    if (MapUtil.isEmpty(uriName) && MapUtil.isEmpty(data))
    {
      throw ExceptionUtil.wrap(new IdcrlException(ErrorCategory.DATA_SOURCE, "The uri or text attribute must be specified."));
    }

    // Load from the URI when one is given, otherwise use the text
    if (!MapUtil.isEmpty(uriName))
    {
      boolean hasError = false;
      try
      {
        UriKinds contentType = UriResolver.resolve(uriName, connProps);
        if (contentType == UriKinds.UNRESOLVED)
        {
          throw ExceptionUtil.wrap(new IdcrlException(ErrorCategory.DATA_SOURCE, 0x50003, "Could not resolve URI " + uriName + ", check that a file exists there"));
        }
        else if (contentType == UriKinds.LOCAL_RELATIVE)
        {
          // Relative local paths are resolved against the filelocation attribute.
          uriName = MapUtil.resolvePath(xmlLocation, MapUtil.toFilePath(uriName));
        }

        ConnectionInfo cInfo = session.getConnectionInfo();
        MapUtil.copyProperties(session.getOptions(), cInfo, false);

        // put the Uri into the connection info of the session
        cInfo.setValue("URI", uriName);

        // copy connection info to the parser
        ParserSetup.configure(session, cInfo, connProps);
        LazyParser lazyParser = new LazyParser(session, cInfo);

        if (writer != null)
        {
          // Copies the result-code, success-code and message settings to the key names
          // ErrorChecker reads.
          cInfo.putValue("errorcodepath", cInfo.getValue("resultcodexpath"));
          cInfo.putValue("successstatuscode", cInfo.getValue("resultsuccesscode"));
          cInfo.putValue("errormessagepath", cInfo.getValue("errormsgxpath"));
          errorChecker = new ErrorChecker(cInfo);
          writer.setErrorChecker(errorChecker);
          lazyParser.setHandler(this.writer);
        }
        else if (noparse)
        {
          lazyParser.setHandler(new DiscardingHandler(this));
        }

        // Only remote URIs go through the content-type handler, which can skip the type check.
        if ((contentType == UriKinds.REMOTE) || (contentType == UriKinds.REMOTE_SECURE))
        {
          handler = new ContentTypeHandler(lazyParser, writer);
          handler.setIgnoreContentType(ignoreContentTypeCheck);
          result = lazyParser.parseWith(handler);
        }
        else
        {
          result = lazyParser.parse();
        }

        // Records bytes and characters read by the parser on the result.
        result.setPhysicalSize(new PhysicalSize(lazyParser.getByteCount(), lazyParser.getCharCount()));

        checkError();
      }
      // Catch all the exceptions here in order to catch the exception related to the data source.
      catch (Exception e)
      {
        // Errors raised after close are swallowed, since the load was stopped on purpose.
        if (!closed)
        {
          hasError = true;
          throw ExceptionUtil.wrap(e);
        }
      }
      finally
      {
        releaseResources();
        // An error kept by sendText or finish is thrown only when no other exception is already
        // leaving.
        if (!hasError && error != null)
        {
          throw error;
        }
      }
    }
    else
    {
      this.sendText(data);
      this.finish();
      if (error != null)
      {
        throw error;
      }
    }
  }

  /**
   * Method close.
   */
  public void close()
  {
    if (closed)
    {
      return;
    }

    try
    {
      // Set before finish so a repeated close returns at once.
      closed = true;
      this.finish();
      // release the parse result
      if (result != null)
      {
        result.dispose();
      }
    }
    catch (Exception oops)
    {
    }
  }

  /**
   * Send text to the writer
   */
  public void sendText(String data)
  {
    try
    {
      if (writer != null)
      {
        writer.writeText(data);
      }
    }
    catch (MetadataException me)
    {
      // Writer errors are kept and thrown later from loadDataSource rather than here.
      error = me;
    }
  }

  /**
   * Check for errors and complete the writer
   */
  public void finish()
  {
    try
    {
      checkError();
      if (writer != null)
      {
        writer.complete();
      }
    }
    catch (MetadataException e)
    {
      error = e;
    }
    catch (Exception e)
    {
      error = new WrappedMetadataException(e);
    }
  }

  /**
   * Check the error checker for a processing error
   */
  private void checkError() throws MetadataException
  {
    // An error already recorded takes priority over one from the checker.
    if (error == null
        && errorChecker != null)
    {
      MetadataException e = errorChecker.getError();
      if (e != null)
      {
        throw e;
      }
    }
  }

  /** Releases all result resources */
  private void releaseResources()
  {
    if (result != null)
    {
      result.freeResources();
    }
  }
}
