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
    return QueryUtil.createResponseHandler(null, errorChecker, this);
  }
}
