/*
 * Reads one item's document and turns it into path events. A file goes through parse() and an http
 * or https URI through parseWith(), which hands the response to a ContentTypeHandler. read() wraps
 * a stream in counting layers and passes it to the static parse, which picks XML or JSON and
 * drives either a SAX handler or JsonResponseReader.parse. Set the handler before reading. The
 * byte and character counts add up over every read the instance makes.
 */
package DalveVo;

import com.fasterxml.jackson.core.JsonFactory;
import com.fasterxml.jackson.core.JsonProcessingException;
import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FilterInputStream;
import java.io.FilterReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayDeque;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParserFactory;
import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Reads the document at the item's URI when asked (a file, or an http or https GET) and parses
 * it into path events for its handler: JSON as JsonResponseReader gives them (/json/...), XML by
 * its element names (/root/item, attributes as /root/item/@name). With a DiscardingHandler the
 * document is read through but not parsed. Counts the bytes and characters read.
 */
class LazyParser
{
  /**
   * Shared by all instances; NORMAL follows redirects except from https to http.
   */
  private static final HttpClient CLIENT = HttpClient.newBuilder().followRedirects(HttpClient.Redirect.NORMAL).build();
  private static final JsonFactory JSON = new JsonFactory();

  private final ConnectionInfo item;
  private JsonEventHandler handler;
  /**
   * Counts bytes the decoder pulls from the stream, which can run ahead of the characters
   * consumed; never reset.
   */
  private long byteCount;
  private long charCount;

  LazyParser(SessionContext session, ConnectionInfo item)
  {
    this.item = item;
  }

  void setHandler(JsonEventHandler handler)
  {
    this.handler = handler;
  }

  long getByteCount()
  {
    return byteCount;
  }

  long getCharCount()
  {
    return charCount;
  }

  /** Reads the local file the URI names. */
  ParseResult parse() throws MetadataException
  {
    String path = MapUtil.toFilePath(item.getValue("URI"));
    try
    {
      // On success the file stream stays open inside the result, which owns it from then on.
      return read(new FileInputStream(path), null);
    }
    catch (FileNotFoundException e)
    {
      throw new MetadataException(ErrorCategory.DATA_SOURCE, 0, "LazyParser", "Could not open " + path + ": " + MapUtil.getMessage(e), e);
    }
  }

  /** GETs the http or https URI (within the item's timeout) and reads the response the handler accepts. */
  ParseResult parseWith(ContentTypeHandler contentType) throws MetadataException
  {
    String uri = item.getValue("URI");
    java.net.http.HttpRequest.Builder request = java.net.http.HttpRequest.newBuilder(URI.create(uri)).GET();
    // A timeout that comes out as 0 or less leaves the request without one.
    int timeout = MapUtil.toInt(item.getValue("timeout"), 0);
    if (timeout > 0)
    {
      request.timeout(Duration.ofSeconds(timeout));
    }
    try
    {
      return contentType.accept(CLIENT.send(request.build(), HttpResponse.BodyHandlers.ofInputStream()));
    }
    catch (IOException e)
    {
      throw new MetadataException(ErrorCategory.DATA_SOURCE, 0, "LazyParser", "Could not read " + uri + ": " + MapUtil.getMessage(e), e);
    }
    catch (InterruptedException e)
    {
      // Restores the interrupt flag so callers can still see it.
      Thread.currentThread().interrupt();
      throw new MetadataException("LazyParser", "The read of " + uri + " was interrupted.");
    }
  }

  /**
   * Reads the UTF-8 stream to its end into the handler, as "json", "xml", or with a null format
   * as its first character tells. The stream stays open until the result frees its resources.
   */
  ParseResult read(InputStream in, String format) throws MetadataException
  {
    // Made first so that each failure path below can close the stream through it.
    ParseResult result = new ParseResult(in);
    BufferedReader reader = new BufferedReader(new FilterReader(new InputStreamReader(new FilterInputStream(in)
    {
      @Override
      public int read(byte[] b, int off, int len) throws IOException
      {
        int n = super.read(b, off, len);
        // At end of stream read returns -1, which must not lower the count.
        byteCount += Math.max(n, 0);
        return n;
      }
    }, StandardCharsets.UTF_8))
    {
      @Override
      public int read(char[] c, int off, int len) throws IOException
      {
        int n = super.read(c, off, len);
        charCount += Math.max(n, 0);
        return n;
      }
    });
    try
    {
      if (handler instanceof DiscardingHandler)
      {
        // skip still pulls every character through both counting layers, so the counts cover the
        // whole document even though nothing is parsed.
        reader.skip(Long.MAX_VALUE);
      }
      else
      {
        // A null handler gets a lambda that ignores values; a DataWriter supplies the handler its
        // events() returns.
        parse(reader, format, handler == null ? (path, value) -> { } : handler instanceof DataWriter ? ((DataWriter)handler).events() : handler);
      }
      return result;
    }
    catch (IOException e)
    {
      // The caller gets no result on failure, so the stream is closed here.
      result.freeResources();
      throw new MetadataException(ErrorCategory.DATA_SOURCE, 0, "LazyParser", "Could not read " + item.getValue("URI") + ": " + MapUtil.getMessage(e), e);
    }
    catch (MetadataException e)
    {
      result.freeResources();
      throw e;
    }
  }

  /** Parses a document into path events: JSON, XML, or with a null format XML when it starts with '<'. */
  static void parse(BufferedReader in, String format, JsonEventHandler target) throws MetadataException
  {
    try
    {
      if (format == null)
      {
        int c;
        do
        {
          // Marking before each read lets reset step back over only the last character read, the
          // first non-whitespace one. Example: "  <a/>" resets to '<' and picks xml; an empty or
          // all-whitespace document picks json.
          in.mark(1);
          c = in.read();
        }
        while (c != -1 && Character.isWhitespace(c));
        in.reset();
        format = c == '<' ? "xml" : "json";
      }
      if (format.equals("xml"))
      {
        SAXParserFactory factory = SAXParserFactory.newInstance();
        // These features keep the parser from loading external entities and external DTDs.
        factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
        factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
        factory.newSAXParser().parse(new InputSource(in), new DefaultHandler()
        {
          private final ArrayDeque<String> open = new ArrayDeque<>();
          private final StringBuilder text = new StringBuilder();
          private boolean leaf;

          @Override
          public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException
          {
            // Example: <root><item id="7">x</item></root> gives startElement /root and /root/item,
            // value /root/item/@id = 7, value /root/item = x, then endElement for /root/item and
            // /root.
            String path = (open.isEmpty() ? "" : open.peek()) + "/" + qName;
            open.push(path);
            try
            {
              target.startElement(path);
              for (int i = 0; i < attributes.getLength(); i++)
              {
                target.value(path + "/@" + attributes.getQName(i), attributes.getValue(i));
              }
            }
            catch (MetadataException e)
            {
              // SAX callbacks may only throw SAXException, so the handler's exception is wrapped
              // here and unwrapped in the catch below.
              throw new SAXException(e);
            }
            // Text is gathered afresh for each element, and the flag starts true until a child's
            // end clears it.
            text.setLength(0);
            leaf = true;
          }

          @Override
          public void characters(char[] ch, int start, int length)
          {
            // SAX may split one text node over several calls, so the pieces are joined.
            text.append(ch, start, length);
          }

          @Override
          public void endElement(String uri, String localName, String qName) throws SAXException
          {
            String path = open.pop();
            try
            {
              // only an element without child elements has a value: its text
              if (leaf)
              {
                target.value(path, text.toString());
              }
              target.endElement(path);
            }
            catch (MetadataException e)
            {
              throw new SAXException(e);
            }
            // Tells the enclosing element, when it ends, that it had a child element.
            leaf = false;
          }
        });
      }
      else
      {
        // Gives the same event paths as an HTTP JSON response, rooted at /json.
        JsonResponseReader.parse(JSON.createParser(in), target);
      }
    }
    catch (SAXException e)
    {
      // A handler failure is rethrown as it was, not reported as bad XML.
      if (e.getException() instanceof MetadataException)
      {
        throw (MetadataException)e.getException();
      }
      throw new MetadataException(ErrorCategory.DATA_SOURCE, 0, "LazyParser", "The document is not valid XML: " + MapUtil.getMessage(e), e);
    }
    catch (JsonProcessingException e)
    {
      throw new MetadataException(ErrorCategory.DATA_SOURCE, 0, "LazyParser", "The document is not valid JSON: " + e.getOriginalMessage(), e);
    }
    catch (IOException | ParserConfigurationException e)
    {
      throw new MetadataException(ErrorCategory.DATA_SOURCE, 0, "LazyParser", "Could not parse the document: " + MapUtil.getMessage(e), e);
    }
  }
}
