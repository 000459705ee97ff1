/*
 * Response dialect that ignores structure and gathers all character data into one text buffer. At
 * end it writes that text, Base64-encoded if chosen, as one attribute of a new item. The encoding
 * and attribute name come from session properties, and the name defaults to DEFAULT_RESPONSE_ATTR.
 * The other callbacks do nothing.
 */
package DalveVo;

public class RawResponseDialect extends AbstractDialect {
   public static String DEFAULT_RESPONSE_ATTR;
   protected TextBuffer textBuffer = new TextBuffer();
   private boolean enabled = true;
   private final EncodingType encoding;
   private final String responseAttr;

   public RawResponseDialect(SessionContext context) throws MetadataException {
      super(context);
      this.encoding = this.parseEncoding(context.getProperty("RawResponseDialect_Encoding_Option"));
      // An empty property falls back to the default name, which the static block sets to
      // "response".
      this.responseAttr = MapUtil.isEmpty(context.getProperty("RawResponseDialect_Response_Attr_Option")) ? DEFAULT_RESPONSE_ATTR : context.getProperty("RawResponseDialect_Response_Attr_Option");
   }

   public void setEnabled(boolean enabled) {
      this.enabled = enabled;
   }

   @Override
   public void setContentType(String value) {
   }

   @Override
   public void open(SessionContext context) throws MetadataException {
   }

   @Override
   public void setResponse(Object value) {
   }

   @Override
   public void start() throws MetadataException {
   }

   @Override
   public void characters(char[] chars, int offset, int length) throws Exception {
      // Text accumulates across calls and is never cleared here, so end writes everything
      // received.
      this.textBuffer.append(new String(chars, offset, length));
   }

   // Writes the collected response text as a single attribute.
   @Override
   public void end() throws MetadataException {
      if (this.enabled) {
         this.writer.startItem().setReplace(true);
         this.writer.setAttribute(this.responseAttr, this.getResponseText());
         this.writer.finishItem();
      }
   }

   private String getResponseText() throws ConversionException {
      return this.encoding == EncodingType.BASE_64 ? MapUtil.base64Encode(this.textBuffer.getText()) : this.textBuffer.getText();
   }

   private RawResponseDialect.EncodingType parseEncoding(String name) {
      // Only "Base64", in any letter case, selects encoding; any other value means plain text.
      if (MapUtil.equalsIgnoreCase(name, "Base64")) {
         return RawResponseDialect.EncodingType.BASE_64;
      } else {
         return RawResponseDialect.EncodingType.NONE;
      }
   }

   static {
      DEFAULT_RESPONSE_ATTR = "response";
   }

   enum EncodingType {
      NONE,
      BASE_64
   }
}
