package DalveVo;

import java.io.IOException;
import java.io.InputStream;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;

/**
 * Checks the response of an http or https read before the parser reads it. An HTTP error fails
 * with its status and body. A body a writer receives must be JSON or XML by its content type,
 * and is parsed as that type; when the content type is ignored, the body tells by itself.
 */
class ContentTypeHandler
{
  private final LazyParser parser;
  private final DataWriter writer;
  private boolean ignoreContentType;

  ContentTypeHandler(LazyParser parser, DataWriter writer)
  {
    this.parser = parser;
    this.writer = writer;
  }

  void setIgnoreContentType(boolean ignoreContentType)
  {
    this.ignoreContentType = ignoreContentType;
  }

  /** Checks the response and has the parser read its body. */
  ParseResult accept(HttpResponse<InputStream> response) throws MetadataException, IOException
  {
    String uri = response.uri().toString();
    if (response.statusCode() >= 400)
    {
      String body;
      try (InputStream in = response.body())
      {
        body = new String(in.readAllBytes(), StandardCharsets.UTF_8).trim();
      }
      throw new MetadataException(ErrorCategory.DATA_SOURCE, response.statusCode(), "ContentTypeHandler",
          "HTTP " + response.statusCode() + " from " + uri + (body.isEmpty() ? "." : ": " + body), null);
    }
    String type = response.headers().firstValue("Content-Type").orElse("").toLowerCase();
    String format = type.contains("json") ? "json" : type.contains("xml") ? "xml" : null;
    if (format == null && writer != null && !ignoreContentType)
    {
      response.body().close();
      throw new MetadataException(ErrorCategory.DATA_SOURCE, 0, "ContentTypeHandler", "The content type '" + type + "' of "
          + uri + " is neither JSON nor XML; set ignorecontenttype to read it anyway.", null);
    }
    return parser.read(response.body(), ignoreContentType ? null : format);
  }
}
