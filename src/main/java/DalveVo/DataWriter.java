package DalveVo;

import java.io.BufferedReader;
import java.io.StringReader;

/**
 * Receives a loaded document as path events (see JsonEventHandler), or as text, and is completed
 * when the load ends. An error checker, when set, sees the same events first.
 */
abstract class DataWriter implements JsonEventHandler
{
  private ErrorChecker errorChecker;

  void setErrorChecker(ErrorChecker errorChecker)
  {
    this.errorChecker = errorChecker;
  }

  /** Writes a document given as text (JSON, or XML when it starts with '<') as its path events. */
  void writeText(String text) throws MetadataException
  {
    LazyParser.parse(new BufferedReader(new StringReader(text)), null, events());
  }

  /** Ends the document. */
  void complete() throws Exception
  {
  }

  /** The handler the parser feeds: this writer, behind the error checker when one is set. */
  JsonEventHandler events()
  {
    ErrorChecker checker = errorChecker;
    if (checker == null)
    {
      return this;
    }
    DataWriter writer = this;
    return new JsonEventHandler()
    {
      @Override
      public void startElement(String path) throws MetadataException
      {
        writer.startElement(path);
      }

      @Override
      public void value(String path, String value) throws MetadataException
      {
        checker.value(path, value);
        writer.value(path, value);
      }

      @Override
      public void endElement(String path) throws MetadataException
      {
        writer.endElement(path);
      }
    };
  }
}
