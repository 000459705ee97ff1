package DalveVo;

import java.util.ArrayList;
import java.util.Hashtable;

/**
 * Class to keep pagination information
 */
public class PaginationInfo
{
  /**
   * Pagination argument names
   */
  public static final String[] limitNames = { "limit", "pageSize", "first", "take", "maxItems" };
  /**
   * Names accepted as the offset argument, matched case-insensitively by isPaginationArgument;
   * "offset" and "skip" also appear in offsetCursorNames.
   */
  public static final String[] offsetNames = { "page", "offset", "skip" };
  public static final String[] totalNames = { "totalCount", "total" };
  public static final String[] currentPageNames = { "currentPage" };
  public static final String[] totalPagesNames = { "totalPages" };
  public static final String[] hasNextNames = { "hasNextPage", "hasMore", "hasNext" };
  public static final String[] cursorNames = { "after", "paginationToken", "cursor" };
  /**
   * Names under which a response returns the token for the next page; these count as
   * cursor-or-count arguments, unlike cursorNames.
   */
  public static final String[] nextTokenNames = { "nextToken", "next_cursor" };
  public static final String[] backwardNames = { "before", "last" };
  /**
   * Not consulted by isPaginationArgument or isCursorOrCountArgument; it overlaps offsetNames and
   * cursorNames on purpose of listing both kinds.
   */
  public static final String[] offsetCursorNames = { "offset", "skip", "after" };

  private String name;                           // name of pagination type
  private PageKind paginationType = PageKind.UNKNOWN;  // pagination type, cursor or offset or unknown
  private boolean connection;                    // is a connection or not
  private final ArrayList<String> pageInfo;           // page info for the connection
  private final ArrayList<NameTypePair> fields;             // name/type fields for the connection

  // arguments for this pagination type, these are names and paths for each of the arguments
  private final Hashtable<String, String> arguments;


  /**
   * Constructor
   *
   * @param name name of pagination type
   */
  public PaginationInfo(String name)
  {
    pageInfo = new ArrayList<String>();
    fields = new ArrayList<NameTypePair>();
    arguments = new Hashtable<String, String>();
    this.name = name;
  }

  /**
   * Constructor to build from existing breakup plan
   *
   * @param paginationName Pagination name
   * @param cInfo connection info holding the pagination properties
   * @throws MetadataException
   */
  public PaginationInfo(String paginationName, ConnectionInfo cInfo) throws MetadataException
  {
    // Runs the basic constructor first so the lists and argument table exist before putArgument
    // and addPageInfo are called.
    this(paginationName);

    String paginationTypePrefix = paginationName + "." + "paginationType";
    String pageInfoPrefix = paginationName + "." + "pageInfo";
    String fieldsPrefix = paginationName + "." + "fields";

    // copy basic properties
    String[] properties = new String[] { "cursorName", "offsetArgumentName", "pageSizeArgumentName", "cursorPath", "cursorType",
                                         "offsetArgumentPath", "offsetArgumentType", "offsetArgumentDefaultValue", "pageSizeArgumentPath", "pageSizeArgumentType",
                                         "depth" };
    // Each property is read from "<paginationName>.<property>"; missing ones come back null and
    // putArgument skips them, so absent keys stay absent rather than mapped to null.
    for (String property : properties)
    {
      String value = cInfo.getValue(paginationName + "." + property);
      putArgument(property, value);
    }

    String paginationType = cInfo.getValue(paginationTypePrefix);
    // Stores both the parsed kind and the raw name as the "paginationType" argument; an
    // unrecognised name gives UNKNOWN but keeps its original text.
    setPaginationTypeByName(paginationType);

    String isConnection = cInfo.getValue(paginationName + "." + "isConnection");
    // A missing isConnection value defaults to true.
    setConnection(MapUtil.toBoolean(isConnection, true));

    // copy page information 
    int numPageInfo = cInfo.getCount(pageInfoPrefix);
    for (int i = 0; i < numPageInfo; i++)
    {
      addPageInfo(cInfo.getIndexedValue(pageInfoPrefix, i));
    }

    // copy the fields (e.g. nodes, edges)
    for (int i = 0; cInfo.getCount(paginationName + "." + "fields" + "." + i + "." + "name") == 1; i++)
    {
      String name = cInfo.getValue(paginationName + "." + "fields" + "." + i + "." + "name");
      String type = cInfo.getValue(paginationName + "." + "fields" + "." + i + "." + "type");
      addField(name, type);
    }
  }

  /**
   * Set name of pagination type
   *
   * @param name name
   */
  public void setName(String name)
  {
    this.name = name;
  }

  /**
   * Get name of pagination type
   *
   * @return name
   */
  public String getName()
  {
    return this.name;
  }

  /**
   * Set pagination type
   *
   * @param type pagination type, cursor or offset or unknown
   */
  public void setPaginationType(PageKind type)
  {
    paginationType = type;
    // Keeps the "paginationType" argument in step with the field so toJson writes the current
    // kind.
    putArgument("paginationType", paginationTypeName(type));
  }

  /**
   * Set pagination type
   *
   * @param type pagination type name, "Cursor" or "Offset"
   */
  public void setPaginationTypeByName(String type)
  {
    paginationType = parsePaginationType(type);
    // A null name leaves any earlier "paginationType" argument in place, because putArgument
    // ignores null, while the field becomes UNKNOWN.
    putArgument("paginationType", type);
  }

  /**
   * Retrieve pagination type
   *
   * @return pagination type, cursor or offset or unknown
   */
  public PageKind getPaginationType()
  {
    return paginationType;
  }

  /**
   * Retrieve argument if existing
   *
   * @param property property name (e.g. cursor, cursorName)
   * @return property value
   */
  public String getArgument(String property)
  {
    String value = arguments.get(property);
    // An empty stored value is treated like a missing one, so path properties can still fall back
    // below.
    if (!MapUtil.isEmpty(value))
    {
      return value;
    }

    // the "paths" default to the non-path version. e.g. cursorPath defaults to cursorName
    if (MapUtil.textEquals(property, "cursorPath"))
    {
      return arguments.get("cursorName");
    }
    else if (MapUtil.textEquals(property, "offsetArgumentPath"))
    {
      return arguments.get("offsetArgumentName");
    }
    else if (MapUtil.textEquals(property, "pageSizeArgumentPath"))
    {
      return arguments.get("pageSizeArgumentName");
    }
    else
    {
      // Returns the stored value as is, which may be null or empty.
      return value;
    }
  }

  /**
   * Put an argument name and/or path
   *
   * @param property argument key e.g. cursorPath
   * @param value argument value, ignored when null
   */
  public void putArgument(String property, String value)
  {
    // Hashtable rejects null values, so null is skipped instead of stored.
    if (value != null)
    {
      arguments.put(property, value);
    }
  }

  /**
   * Whether this is a connection
   *
   * @return true or false
   */
  public boolean isConnection()
  {
    return connection;
  }

  /**
   * Set whether this is a connection
   *
   * @param isConnection true or false
   */
  public void setConnection(boolean isConnection)
  {
    connection = isConnection;
  }

  /**
   * Add page info for the connection
   *
   * @param info the page info
   */
  public void addPageInfo(String info)
  {
    pageInfo.add(info);
  }

  /**
   * Add field for the connection
   *
   * @param name field name
   * @param type field type
   */
  public void addField(String name, String type)
  {
    fields.add(new NameTypePair(name, type));
  }

  /**
   * Retrieves page info array
   *
   * @return page info array
   */
  public ArrayList<String> getPageInfo()
  {
    return pageInfo;
  }

  /**
   * Retrieves field arrays
   *
   * @return field list
   */
  public ArrayList<NameTypePair> getFields()
  {
    return fields;
  }

  /**
   * Is pagination argument
   *
   * @param argument argument name
   * @return true or false
   */
  public static boolean isPaginationArgument(String argument)
  {
    // Case-insensitive membership in any of the name lists except offsetCursorNames.
    return MapUtil.contains(limitNames, argument, true) || MapUtil.contains(offsetNames, argument, true) ||
           MapUtil.contains(totalNames, argument, true) || MapUtil.contains(currentPageNames, argument, true) ||
           MapUtil.contains(totalPagesNames, argument, true) || MapUtil.contains(hasNextNames, argument, true) ||
           MapUtil.contains(cursorNames, argument, true) || MapUtil.contains(nextTokenNames, argument, true) ||
           MapUtil.contains(backwardNames, argument, true);
  }

  /**
   * Is cursor or count argument
   *
   * @param argument argument name
   * @return true or false
   */
  public static boolean isCursorOrCountArgument(String argument)
  {
    // Unlike isPaginationArgument, this leaves out offset, cursor and backward names, so "after"
    // or "page" return false here.
    return MapUtil.contains(limitNames, argument, true) ||
           MapUtil.contains(totalNames, argument, true) || MapUtil.contains(currentPageNames, argument, true) ||
           MapUtil.contains(totalPagesNames, argument, true) || MapUtil.contains(hasNextNames, argument, true) ||
           MapUtil.contains(nextTokenNames, argument, true);

  }

  /**
   * Convert string to pagination type
   *
   * @param paginationTypeName input pagination type string
   * @return pagination type, cursor or offset or unknown
   */
  public static PageKind parsePaginationType(String paginationTypeName)
  {
    // Any text other than the two known names, including null, maps to UNKNOWN.
    if (MapUtil.textEquals(paginationTypeName, "Cursor"))
    {
      return PageKind.CURSOR;
    }
    else if (MapUtil.textEquals(paginationTypeName, "Offset"))
    {
      return PageKind.OFFSET;
    }
    else
    {
      return PageKind.UNKNOWN;
    }
  }

  /**
   * Convert pagination type to a string
   *
   * @param paginationType pagination type, cursor or offset
   * @return pagination type, cursor or offset or unknown
   */
  public static String paginationTypeName(PageKind paginationType)
  {
    if (paginationType == PageKind.OFFSET)
    {
      return "Offset";
    }
    else if (paginationType == PageKind.CURSOR)
    {
      return "Cursor";
    }
    else
    {
      return "Unknown";
    }
  }

  /**
   * Converts pagination info array into properties string using object transfer
   * format.
   *
   * @param breakupPlan breakup plan to translate to properties
   * @return pagination breakup plan in properties format
   */
  public static String toJson(ArrayList<PaginationInfo> breakupPlan) throws MetadataException
  {
    // An empty plan gives an empty string, not an empty document.
    if (breakupPlan.size() == 0)
    {
      return "";
    }

    // properties writer
    PropertiesWriter propsWriter = new PropertiesWriter();
    propsWriter.setFormatted(false);
    propsWriter.setQuoteChar('\'');

    // paths generator
    PathBuilder paths = new PathBuilder(new PathSyntax());
    // Every written key is rooted at "json", followed by the entry name, for example
    // json.<name>.fields.<i>.name.
    paths.pushName("json");

    // iterate over the pagination entries
    for (PaginationInfo pinfo : breakupPlan)
    {
      // Each push below is matched by a pop so the path returns to "json" before the next entry.
      paths.pushName(pinfo.getName());

      Hashtable<String, String> args = pinfo.arguments;
      // Arguments come out in key order of MapUtil.keys, which the constructor reads back by name,
      // so order does not matter on reload.
      for (String key : MapUtil.keys(args))
      {
        paths.pushName(key);
        propsWriter.write(paths.toString(), args.get(key), PropertyType.TEXT);
        paths.pop();
      }

      paths.pushName("fields");

      ArrayList<NameTypePair> fields = pinfo.fields;
      for (int i = 0; i < fields.size(); i++)
      {
        paths.pushIndex(i);

        paths.pushName("name");
        NameTypePair field = fields.get(i);
        propsWriter.write(paths.toString(), field.getName(), PropertyType.TEXT);
        paths.pop();

        paths.pushName("type");
        propsWriter.write(paths.toString(), field.getType(), PropertyType.TEXT);
        paths.pop();

        // Pops the index pushed for this field.
        paths.pop();
      }

      paths.pop();

      paths.pushName("pageInfo");

      ArrayList<String> pis = pinfo.pageInfo;
      for (int i = 0; i < pis.size(); i++)
      {
        paths.pushIndex(i);
        propsWriter.write(paths.toString(), pis.get(i), PropertyType.TEXT);
        paths.pop();
      }

      paths.pop();

      // Pops the entry name pushed at the top of the loop.
      paths.pop();
    }

    return propsWriter.toString();
  }
}
