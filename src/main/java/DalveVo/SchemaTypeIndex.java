package DalveVo;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Index of all type definitions from an introspected GraphQL schema,
 * grouped by kind, with detection of Relay-style connection types.
 *
 * Built once from IntrospectionParser results; all queries are map lookups.
 */
public class SchemaTypeIndex
{
    protected final HashMap<String, IntrospectionParser.TypeDef> scalarTypes = new HashMap<>();
    protected final HashMap<String, IntrospectionParser.TypeDef> unionTypes = new HashMap<>();
    protected final HashMap<String, IntrospectionParser.TypeDef> interfaceTypes = new HashMap<>();
    protected final HashMap<String, IntrospectionParser.TypeDef> objectTypes = new HashMap<>();
    protected final HashMap<String, IntrospectionParser.TypeDef> inputObjectTypes = new HashMap<>();
    protected final HashMap<String, IntrospectionParser.TypeDef> enumTypes = new HashMap<>();

    /** Node types reached through an "edges" field and a "node" field, keyed by the outer object type name */
    protected final HashMap<String, IntrospectionParser.TypeDef> edgeNodeTypes = new HashMap<>();

    /** Element types of connection-like types (one list field plus "pageInfo" and pagination fields), keyed by type name */
    protected final HashMap<String, IntrospectionParser.TypeDef> connectionTypes = new HashMap<>();

    private IntrospectionParser.TypeDef queryType;
    private IntrospectionParser.TypeDef mutationType;

    /**
     * Constructs and indexes a schema typedef.
     */
    public SchemaTypeIndex(IntrospectionParser.SchemaDef schema)
    {
        // indexTypes must run first, because the query and mutation lookups below read
        // objectTypes.
        indexTypes(schema);

        String queryName = schema.getQueryType();
        if (!StringUtil.isNullOrEmpty(queryName)) {
            // The root name is looked up only among OBJECT types, so a missing name or a
            // non-object type leaves queryType null.
            queryType = objectTypes.get(queryName);
        }

        String mutationName = schema.getMutationType();
        if (!StringUtil.isNullOrEmpty(mutationName)) {
            mutationType = objectTypes.get(mutationName);
        }
    }

    /**
     * Builds all type indexes from the introspected schema.
     */
    private void indexTypes(IntrospectionParser.SchemaDef schema)
    {
        // Types of any kind not listed below are not indexed. If two types share a name within one
        // kind, the later one replaces the earlier.
        for (IntrospectionParser.TypeDef type : schema.getTypes()) {
            String name = type.getName();
            IntrospectionParser.TypeKind kind = type.getKind();

            if (kind == IntrospectionParser.TypeKind.OBJECT) {
                objectTypes.put(name, type);
            }
            else if (kind == IntrospectionParser.TypeKind.INTERFACE) {
                interfaceTypes.put(name, type);
            }
            else if (kind == IntrospectionParser.TypeKind.UNION) {
                unionTypes.put(name, type);
            }
            else if (kind == IntrospectionParser.TypeKind.SCALAR) {
                scalarTypes.put(name, type);
            }
            else if (kind == IntrospectionParser.TypeKind.INPUT_OBJECT) {
                inputObjectTypes.put(name, type);
            }
            else if (kind == IntrospectionParser.TypeKind.ENUM) {
                enumTypes.put(name, type);
            }
        }

        // This pass runs only after every kind map is filled, because detection resolves field
        // types against those maps.
        for (IntrospectionParser.TypeDef type : objectTypes.values()) {
            String name = type.getName();

            // Detect edge node pattern: type -> "edges" field -> object type -> "node" field
            IntrospectionParser.TypeDef edgeNode = findEdgeNodeType(type);
            if (edgeNode != null) {
                edgeNodeTypes.put(name, edgeNode);
                // A type that matches the edge-node pattern is never also recorded as a connection
                // type.
                continue;
            }

            // Detect connection pattern: list field + "pageInfo" + pagination fields
            IntrospectionParser.TypeDef connection = findConnectionType(type);
            if (connection != null) {
                connectionTypes.put(name, connection);
            }
        }

        // Interfaces are checked only for the connection pattern, never for the edges/node
        // pattern.
        for (IntrospectionParser.TypeDef type : interfaceTypes.values()) {
            String name = type.getName();
            IntrospectionParser.TypeDef connection = findConnectionType(type);
            if (connection != null) {
                connectionTypes.put(name, connection);
            }
        }
    }

    /**
     * Finds the node type reached through a type's "edges" field.
     * Pattern: type -> "edges" field -> object type -> "node" field.
     */
    private IntrospectionParser.TypeDef findEdgeNodeType(IntrospectionParser.TypeDef type)
    {
        for (IntrospectionParser.FieldDef field : type.getFields()) {
            // Only the first field named "edges" is considered. Whatever happens after it is
            // found, the search ends there.
            if (!field.getName().equals("edges")) {
                continue;
            }

            String edgeTypeName = field.getType().getNameForKind(IntrospectionParser.TypeKind.OBJECT);
            IntrospectionParser.TypeDef edgeType = objectTypes.get(edgeTypeName);
            if (edgeType == null) {
                // The "edges" field's type must be an indexed OBJECT type, or no edge node is
                // reported.
                break;
            }

            for (IntrospectionParser.FieldDef edgeField : edgeType.getFields()) {
                if (!edgeField.getName().equals("node")) {
                    continue;
                }
                // The first "node" field decides the result. The result may still be null if that
                // field's type is not indexed under its kind.
                return resolveType(edgeField.getType());
            }

            break;
        }

        return null;
    }

    /**
     * Finds the element type of the list field of a connection-like type.
     * All other fields must be leaf pagination fields or "pageInfo".
     */
    private IntrospectionParser.TypeDef findConnectionType(IntrospectionParser.TypeDef type)
    {
        IntrospectionParser.FieldDef edgesField = null;

        for (IntrospectionParser.FieldDef field : type.getFields()) {
            IntrospectionParser.TypeRef fieldType = field.getType();

            // Leaf fields are allowed only when their name is a pagination argument. Any other
            // scalar or enum field disqualifies the type.
            if (fieldType.isLeafType()) {
                if (PaginationInfo.isPaginationArgument(field.getName())) {
                    continue;
                }
                return null;
            }
            else if (fieldType.isList()) {
                // When there are several list fields, the last one in field order is used.
                edgesField = field;
            }
            else if (!StringUtil.areEqual("pageInfo", field.getName())) {
                return null;
            }
        }

        if (edgesField != null) {
            return resolveType(edgesField.getType());
        }

        return null;
    }

    /**
     * Resolves a TypeRef to its corresponding TypeDef by looking up
     * the unwrapped type name in the appropriate kind-specific map.
     */
    public IntrospectionParser.TypeDef resolveType(IntrospectionParser.TypeRef typeRef)
    {
        // List and non-null wrappers are stripped before lookup. A reference with nothing to
        // unwrap resolves to null.
        IntrospectionParser.TypeRef unwrapped = typeRef.getUnwrapped();
        if (unwrapped == null) {
            return null;
        }

        if (unwrapped.getKind() == IntrospectionParser.TypeKind.OBJECT) {
            return objectTypes.get(unwrapped.getUnwrappedName());
        }
        else if (unwrapped.getKind() == IntrospectionParser.TypeKind.INTERFACE) {
            return interfaceTypes.get(unwrapped.getUnwrappedName());
        }
        else if (unwrapped.getKind() == IntrospectionParser.TypeKind.UNION) {
            return unionTypes.get(unwrapped.getUnwrappedName());
        }
        else if (unwrapped.getKind() == IntrospectionParser.TypeKind.INPUT_OBJECT) {
            return inputObjectTypes.get(unwrapped.getUnwrappedName());
        }
        else if (unwrapped.getKind() == IntrospectionParser.TypeKind.ENUM) {
            return enumTypes.get(unwrapped.getUnwrappedName());
        }
        else if (unwrapped.getKind() == IntrospectionParser.TypeKind.SCALAR) {
            return scalarTypes.get(unwrapped.getUnwrappedName());
        }

        // A kind with no matching map, or a name absent from its map, yields null.
        return null;
    }

    public IntrospectionParser.TypeDef getQueryType()
    {
        return queryType;
    }

    public IntrospectionParser.TypeDef getMutationType()
    {
        return mutationType;
    }

    public IntrospectionParser.TypeDef getUnionType(String name)
    {
        return unionTypes.get(name);
    }

    public IntrospectionParser.TypeDef getInterfaceType(String name)
    {
        return interfaceTypes.get(name);
    }

    public IntrospectionParser.TypeDef getObjectType(String name)
    {
        return objectTypes.get(name);
    }

    public IntrospectionParser.TypeDef getScalarType(String name)
    {
        return scalarTypes.get(name);
    }

    public IntrospectionParser.TypeDef getInputObjectType(String name)
    {
        return inputObjectTypes.get(name);
    }

    public IntrospectionParser.TypeDef getEnumType(String name)
    {
        return enumTypes.get(name);
    }

    public IntrospectionParser.TypeDef getEdgeNodeType(String type)
    {
            return edgeNodeTypes.get(type);
    }

    public IntrospectionParser.TypeDef getConnectionType(String type)
    {
        return connectionTypes.get(type);
    }
}
