/*
 * Loads catalog metadata from a GraphQL-style introspection result and maps it for SQL consumers.
 * initialize reads expansion and exposure settings from the session's connection properties, runs
 * the introspection query built by the subclass, indexes the result in catalogIndex, and only then
 * calls the subclass's initializeMetadata. mapToSqlType, collectExpandableFields and
 * writeTableMetadata read that shared state, so they are usable only after initialize has run.
 */
package DalveVo;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * This metadata parser builds its InfoSchema by analyzing GraphQL's introspection metadata.
 */
public abstract class AbstractCatalogMetadata implements MetadataSource
{
  /**
   * Recognised type names that mapToSqlType returns unchanged when the normalized name matches one
   * of them; any other name falls back to the float, datetime or scalar-description checks, or to
   * "string".
   */
  private final static String[] SQL_TYPE_NAMES = {  
  "string",
  "int", "integer", "int32",  
  "long", "int64", 
  "bigint",  "short", 
  "int16", "smallint", "tinyint",
  "bool", "boolean",  
  "real", "double",  "decimal", "numeric",
  "datetime", "timestamp", "date", "time", "timespan",
  "binary", "varbinary", "longvarbinary",
  "uuid" 
  };
    
  protected SessionContext context;
  // mapped SQL type names are cached per type name
  private final HashMap<String, String> typeNameCache = new HashMap<String, String>();
  //
  protected int expandColumnsDepth;
  /**
   * The expansion depths are read in initialize, with defaults of 2 for columns and tables, 5 for
   * temporary tables and 0 for arguments.
   */
  protected int expandTablesDepth;
  protected int expandArgumentsDepth;
  protected int expandTemporaryTablesDepth;
  protected RecursionMode typeRecursion;
  protected ObjectExposureMode objectExposure;
  protected ProcedureArgumentMode fieldExposure;
  protected AbstractTypeMode abstractTypeExposure; 
  protected boolean expandInterfaces;
  protected boolean expandUnions;
  protected boolean exposeDynamicProcedures; 
  /**
   * Built from the introspection result in initialize; mapToSqlType and collectExpandableFields
   * dereference it, so neither may be called earlier.
   */
  protected SchemaTypeIndex catalogIndex;
  protected ConnectionProperties2 connection;
  protected String baseCatalogName;
  protected String baseSchemaName;
  
  public AbstractCatalogMetadata()
  {
  }

  @Override
  public void initialize(SessionContext context) throws MetadataException
  {
    this.context = context;  
    // The session must carry a "connection" attribute of type ConnectionProperties2; initialize
    // reads every setting from it.
    connection = (ConnectionProperties2)this.context.getAttribute("connection");
    
    // how many levels deep tables, columns and arguments are expanded
    expandColumnsDepth = connection.getInt("ExpandColumnsDepth", 2); 
    expandTablesDepth = connection.getInt("ExpandTablesDepth", 2);
    expandTemporaryTablesDepth = connection.getInt("ExpandTemporaryTablesDepth", 5);   
    expandArgumentsDepth = connection.getInt("ExpandArgumentsDepth", 0);
    // Each parse helper compares case-insensitively and returns a default for any value it does
    // not recognise: NEVER, ARGUMENTLESS, SHALLOW and NONE respectively.
    typeRecursion = parseRecursion(connection.getString("ExpandTypeRecursion")); // NEVER, DIRECT, ALWAYS
    fieldExposure = parseFieldExposure(connection.getString("ExposeFieldColumns"));
    objectExposure = parseObjectExposure(connection.getString("ExposeObjectTables")); // NONE, SHALLOW, DEEP
    abstractTypeExposure = parseAbstractTypeExposure(connection.getString("ExposeAbstractTypes")); // NONE, INTERFACE, UNION, ALL
    // whether interfaces and unions are expanded to their possible types
    if (this.abstractTypeExposure == AbstractTypeMode.ALL) // NONE, INTERFACE, UNION, ALL
    {
      // ALL turns on both flags, while INTERFACE or UNION turns on only one; NONE sets neither, so
      // both keep their previous values.
      this.expandInterfaces = true;
      this.expandUnions = true;
    }
    else if (this.abstractTypeExposure == AbstractTypeMode.INTERFACE) // NONE, INTERFACE, UNION, ALL
    {
      this.expandInterfaces = true;
    }
    else if (this.abstractTypeExposure == AbstractTypeMode.UNION) // NONE, INTERFACE, UNION, ALL
    {
      this.expandUnions = true;
    }

    baseCatalogName = connection.getBaseCatalog();
    baseSchemaName = connection.getBaseSchema();
    
    ConnectionInfo connectionInfo = context.getConnectionInfo();
    // The cache is switched to isolated and enabled only when the connection info is also a
    // MetadataParser; otherwise caching is left as it is.
    if(connectionInfo instanceof MetadataParser)
    {
       ConfigurableCache cache = ((MetadataParser)connectionInfo).getCache();
       cache.setIsolated(true);
       cache.setEnabled(true);
    }

    // run the introspection query and index its result
    final String introspectionOperation = connection.getString("IntrospectionOperationName");
    // Introspection depth defaults to 10 when the setting is absent, and deprecated fields and
    // types are left out unless IncludeDeprecatedMetadata is true.
    final int introspectionDepth = connection.getInt("IntrospectionTypeDepth", 10); 
    boolean includeDeprecated = connection.getBoolean("IncludeDeprecatedMetadata", false);
    
    IntrospectionQueryRunner introspector = new IntrospectionQueryRunner(introspectionOperation, introspectionDepth, includeDeprecated);
    // createIntrospectionQuery is called here, before initializeMetadata, so a subclass cannot
    // rely on catalogIndex while building the query.
    IntrospectionParser.SchemaDef schemaModel = introspector.execute(connection, this.createIntrospectionQuery());
    this.catalogIndex = new SchemaTypeIndex(schemaModel);

    // Dynamic procedures are exposed only when the setting allows it and the schema declares a
    // mutation type.
    this.exposeDynamicProcedures = connection.getBoolean("ExposeDynamicProcedures", true) && this.catalogIndex.getMutationType() != null;    
    
    // Runs last, so the subclass sees every setting and the finished catalogIndex.
    initializeMetadata();
  }

  private static RecursionMode parseRecursion(String recursionMode)
  {
    if(MapUtil.equalsIgnoreCase(recursionMode, "DIRECT"))
    {
      return RecursionMode.DIRECT;
    }
    if(MapUtil.equalsIgnoreCase(recursionMode, "ALWAYS"))
    {
      return RecursionMode.ALWAYS;
    }
    return RecursionMode.NEVER;
  }

  private static ObjectExposureMode parseObjectExposure(String objectExposure)
  {
    if(MapUtil.equalsIgnoreCase(objectExposure, "NONE"))
    {
      return ObjectExposureMode.NONE;
    }
    if(MapUtil.equalsIgnoreCase(objectExposure, "DEEP"))
    {
      return ObjectExposureMode.DEEP;
    }
    return ObjectExposureMode.SHALLOW;
  }

  private static AbstractTypeMode parseAbstractTypeExposure(String abstractTypeExposureValue)
  {
    if(MapUtil.equalsIgnoreCase(abstractTypeExposureValue, "INTERFACE"))
    {
      return AbstractTypeMode.INTERFACE;
    }
    if(MapUtil.equalsIgnoreCase(abstractTypeExposureValue, "UNION"))
    {
      return AbstractTypeMode.UNION;
    }
    if(MapUtil.equalsIgnoreCase(abstractTypeExposureValue, "ALL"))
    {
      return AbstractTypeMode.ALL;
    }
    return AbstractTypeMode.NONE;
  }

  private static ProcedureArgumentMode parseFieldExposure(String fieldExposureValue)
  {
    if(MapUtil.equalsIgnoreCase(fieldExposureValue, "OPTIONAL_ARGUMENTS_EXCLUDED"))
    {
      return ProcedureArgumentMode.OPTIONAL_ARGUMENTS_EXCLUDED;
    }
    if(MapUtil.equalsIgnoreCase(fieldExposureValue, "OPTIONAL_ARGUMENTS_INCLUDED"))
    {
      return ProcedureArgumentMode.OPTIONAL_ARGUMENTS_INCLUDED;
    }
    if(MapUtil.equalsIgnoreCase(fieldExposureValue, "ALL"))
    {
      return ProcedureArgumentMode.ALL;
    }
    return ProcedureArgumentMode.ARGUMENTLESS;
  }

  protected abstract IntrospectionQuery createIntrospectionQuery() throws MetadataException;
  
  protected abstract void initializeMetadata() throws MetadataException;
  
//  ----------------------------------------------------
//  SqlType mapping functions --------------------------
//  ----------------------------------------------------  
  protected String mapToSqlType(String typeName)
  {
    // Results are memoized per raw type name, including the default. Examples: a name normalizing
    // to "int64" is returned as "int64", "float" becomes "double", any name containing "datetime"
    // becomes "datetime", and otherwise a scalar type whose description mentions datetime maps to
    // "datetime".
    String result = this.typeNameCache.get(typeName);
    if (result != null)
    {
      return result;
    }
    // Default for every name that none of the checks below matches, including a null name, which
    // is normalized from the empty string.
    result = "string";
    String normalizedName = MapUtil.normalize(MapUtil.nullToEmpty(typeName));
    // does it contain one of the reserved type names
    if (MapUtil.arrayContains(SQL_TYPE_NAMES, normalizedName, false)) 
    {
      // the normalized name will be returned 
      result = normalizedName;
    }
    else if (normalizedName.equals("float"))
    {
      result = "double";
    }
    else if (normalizedName.contains("datetime"))
    {
      result = "datetime";
    }
    else
    {      
      // The scalar lookup uses the raw type name, not the normalized one.
      IntrospectionParser.TypeDef typeDef = this.catalogIndex.getScalarType(typeName);
      // explicit handling for specific datetime type     
      if (typeDef != null && MapUtil.contains(typeDef.getDescription(), "datetime", true))
      {
        result = "datetime";        
      }
    }  
    
    // Misses are cached as well, so each name is looked up in catalogIndex at most once per
    // instance.
    this.typeNameCache.put(typeName, result);
    return result;
  }
  
  // collects the object types of a type reference;
  // interfaces and unions are expanded to their possible types
  protected ArrayList<IntrospectionParser.TypeRef> collectExpandableFields(IntrospectionParser.TypeRef typeRef)
  {
    // An object type yields a one-element list. An interface or union yields its possible types
    // only when its expansion flag is set and the type is found in catalogIndex. In every other
    // case the result is null.
    ArrayList<IntrospectionParser.TypeRef> resultSet = null;
    if (typeRef.isObject())
    {
      resultSet = new ArrayList<IntrospectionParser.TypeRef>(1);
      resultSet.add(typeRef);
    }
    else if (this.expandInterfaces && typeRef.isInterface())
    {
      IntrospectionParser.TypeDef interfaceType = this.catalogIndex.getInterfaceType(typeRef.getUnwrappedName());
      if (interfaceType != null)
      {
        resultSet = interfaceType.getPossibleTypes();
      }
    }
    else if (this.expandUnions && typeRef.isUnion())
    {
      IntrospectionParser.TypeDef unionType = this.catalogIndex.getUnionType(typeRef.getUnwrappedName());
      if (unionType != null)
      {
        resultSet = unionType.getPossibleTypes();
      }
    }
    
    // An empty result is reported as null, never as an empty list, so callers only need a null
    // check.
    if (resultSet == null || resultSet.isEmpty())
    {
      return null;
    }

    // We need to exclude merged types 
    // (from edges and connections)    
     ArrayList<IntrospectionParser.TypeRef> filteredSet = new ArrayList<IntrospectionParser.TypeRef>();     
     // Possible types that catalogIndex knows as connection types or edge node types are skipped;
     // if nothing remains, the method returns null.
     for (IntrospectionParser.TypeRef t: resultSet)
     {
       String tn = t.getUnwrappedName();
       if (this.catalogIndex.getConnectionType(tn) != null)
       {
         continue;
       }
       if (this.catalogIndex.getEdgeNodeType(tn) != null)
       {
         continue;
       }       
       filteredSet.add(t); 
     }
     
     if (filteredSet.isEmpty())
     {
       return null;
     }
     
     return filteredSet;
  }  
  //  ----------------------------------------------------  

  // passes the table attributes to the session context
  public void writeTableMetadata(String tableName, String description, String tableType, String... metaAttributes) throws MetadataException
  {
    // Sets the fixed row fields for one table and then any extra key/value attributes; writeRow at
    // the end emits the row with everything set.
    this.context.setField("BaseCatalogName", this.baseCatalogName);
    this.context.setField("BaseSchemaName", this.baseSchemaName);
    this.context.setField("TableName", tableName);
    this.context.setField("TableType", tableType);
    this.context.setField("Description", description);
    
    // metaAttributes must hold key, value pairs: for example ("Owner", "x") sets one field. An odd
    // count throws ArrayIndexOutOfBoundsException on the last key.
    for (int i = 0; i < metaAttributes.length; i += 2)
    {
      String key = metaAttributes[i];
      String val = metaAttributes[i + 1];     
      this.context.setField(key, val);        
    }
           
    // write the table row
    this.context.writeRow();  
  }

  public static enum RecursionMode
  {
    NEVER, DIRECT, ALWAYS
  }

  public static enum ObjectExposureMode
  {
    NONE, SHALLOW, DEEP
  }

  /**
   * ARGUMENTLESS is what parseFieldExposure returns for any unrecognised ExposeFieldColumns value.
   */
  public static enum ProcedureArgumentMode
  {
    ARGUMENTLESS, OPTIONAL_ARGUMENTS_EXCLUDED, OPTIONAL_ARGUMENTS_INCLUDED, ALL;
  }

  public static enum AbstractTypeMode
  {
    NONE, INTERFACE, UNION, ALL
  }
  
  @Override
  public String getCatalogName()
  {
    // Always returns null, whatever settings were read in initialize.
    return null;
  }
}
