/*
 * At initialization, sends a small GraphQL introspection query for the schema's query type name,
 * under the connection's IntrospectionOperationName or q. It fails through
 * RequestFactory.checkErrors when the collector or the request reports an error. The catalog name
 * is always null.
 */
package DalveVo;

public class SchemaIntrospector implements MetadataSource {
   @Override
   public void initialize(SessionContext context) throws MetadataException {
      ConnectionProperties2 connection = context.getAttribute("connection");
      String operationName = connection.getString("IntrospectionOperationName");
      String query = "query " + MapUtil.ifEmpty(operationName, "q") + "{ __schema {\r\n    queryType {\r\n      name\r\n    }\r\n  }}";
      query = IntrospectionRequest.build(query, operationName);
      ErrorCollector collector = RequestFactory.defaultErrorHandler();
      MetadataException error = null;

      try {
         JsonResponseReader request = new JsonResponseReader(RequestFactory.newRequestWithOptions(connection, context), QueryUtil.createResponseHandler(context, null, null, collector));
         request.read(query);
         request.finish();
      } catch (MetadataException e) {
         // Caught so that this error and any collected one both reach checkErrors together.
         error = e;
      }

      RequestFactory.checkErrors(collector.getError(), error);
   }

   @Override
   public String getCatalogName() {
      return null;
   }
}
