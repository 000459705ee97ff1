/*
 * Turns the JSON path events of a GraphQL introspection response into a tree of SchemaDef,
 * TypeDef, FieldDef, InputValueDef and TypeRef objects, forwarding each event to every added
 * handler first. startElement picks the model object for the element from the parent on top of a
 * stack and the last path segment, and pushes it, or a placeholder for parts the model skips.
 * endElement pops it, and value sets a field on whatever is on top. Starts and ends must come in
 * matching pairs, and the schema element must open before anything inside it.
 */
package DalveVo;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Objects;

/**
 * Builds the schema model from the events of an introspection response (/json/data/__schema/...)
 * and passes every event on to the handlers added to it.
 */
class IntrospectionParser implements JsonEventHandler {
    /**
     * Element and value paths are compared with this path and with its queryType/name and
     * mutationType/name children.
     */
    private static final String SCHEMA = "/json/data/__schema";
    /** Stands for an element the model does not keep, such as directives or enum values. */
    private static final Object IGNORED = new Object();

    private final ArrayList<JsonEventHandler> handlers = new ArrayList<>();
    /**
     * Model objects of the elements now open, innermost on top. IGNORED fills the place of
     * elements that have no object, so every pop still matches its push.
     */
    private final ArrayDeque<Object> open = new ArrayDeque<>();
    private SchemaDef schema;

    void addHandler(JsonEventHandler handler) {
        handlers.add(handler);
    }

    /** The schema the response held. */
    SchemaDef getSchema() throws MetadataException {
        // Null when no start event had exactly the schema path, as in a response without data.
        if (schema == null) {
            throw new MetadataException("IntrospectionParser", "The response holds no introspection schema (data/__schema).");
        }
        return schema;
    }

    /**
     * Text after the last slash, or the whole path when there is none; /json/data/__schema/types
     * gives types.
     */
    private static String lastSegment(String path) {
        return path.substring(path.lastIndexOf('/') + 1);
    }

    @Override
    public void startElement(String path) throws MetadataException {
        // Handlers see each event before the model changes, in the order they were added.
        for (JsonEventHandler handler : handlers) {
            handler.startElement(path);
        }
        Object parent = open.peek();
        String name = lastSegment(path);
        Object element = IGNORED;
        if (path.equals(SCHEMA)) {
            element = schema = new SchemaDef();
        } else if (parent instanceof SchemaDef && name.equals("types")) {
            // Each start of an element named types directly under the schema adds one new TypeDef
            // to the list.
            element = add(schema.types, new TypeDef());
        } else if (parent instanceof TypeDef) {
            TypeDef type = (TypeDef) parent;
            // Under a type, fields, inputFields and possibleTypes each add a new entry to the
            // matching list. Any other name, such as enumValues, becomes IGNORED, so nothing below
            // it is modelled.
            element = name.equals("fields") ? add(type.fields, new FieldDef())
                    : name.equals("inputFields") ? add(type.inputFields, new InputValueDef())
                    : name.equals("possibleTypes") ? add(type.possibleTypes, new TypeRef()) : IGNORED;
        } else if (parent instanceof FieldDef && name.equals("args")) {
            element = add(((FieldDef) parent).args, new InputValueDef());
        } else if (parent instanceof FieldDef && name.equals("type")) {
            // type and ofType are assigned, not added: a field, argument or reference holds one
            // TypeRef, and a second start replaces the first.
            element = ((FieldDef) parent).type = new TypeRef();
        } else if (parent instanceof InputValueDef && name.equals("type")) {
            element = ((InputValueDef) parent).type = new TypeRef();
        } else if (parent instanceof TypeRef && name.equals("ofType")) {
            element = ((TypeRef) parent).ofType = new TypeRef();
        }
        // Pushed even when IGNORED. IGNORED is none of the model classes, so every element nested
        // inside it also falls through each branch and is skipped.
        open.push(element);
    }

    private static <T> T add(ArrayList<T> list, T item) {
        list.add(item);
        return item;
    }

    @Override
    public void endElement(String path) throws MetadataException {
        for (JsonEventHandler handler : handlers) {
            handler.endElement(path);
        }
        // One pop per end event. An end with no open element makes ArrayDeque.pop throw
        // NoSuchElementException.
        open.pop();
    }

    @Override
    public void value(String path, String value) throws MetadataException {
        for (JsonEventHandler handler : handlers) {
            handler.value(path, value);
        }
        // The innermost open element receives the value. Values under IGNORED, or with names not
        // handled below, are dropped.
        Object element = open.peek();
        String name = lastSegment(path);
        // Root type names are matched by full path, because queryType and mutationType themselves
        // are pushed as IGNORED.
        if (path.equals(SCHEMA + "/queryType/name")) {
            schema.queryType = value;
        } else if (path.equals(SCHEMA + "/mutationType/name")) {
            schema.mutationType = value;
        } else if (element instanceof TypeDef) {
            TypeDef type = (TypeDef) element;
            switch (name) {
                // valueOf needs an exact constant name, so a kind outside TypeKind throws
                // IllegalArgumentException.
                case "kind": type.kind = TypeKind.valueOf(value); break;
                case "name": type.name = value; break;
                case "description": type.description = value; break;
                // Only the exact text true gives true; any other value, such as TRUE, sets false.
                case "isOneOf": type.oneOf = "true".equals(value); break;
                default: break;
            }
        } else if (element instanceof FieldDef) {
            FieldDef field = (FieldDef) element;
            if (name.equals("name")) {
                field.name = value;
            } else if (name.equals("description")) {
                field.description = value;
            }
        } else if (element instanceof InputValueDef) {
            InputValueDef input = (InputValueDef) element;
            switch (name) {
                case "name": input.name = value; break;
                case "description": input.description = value; break;
                case "defaultValue": input.defaultValue = value; break;
                default: break;
            }
        } else if (element instanceof TypeRef) {
            TypeRef ref = (TypeRef) element;
            if (name.equals("kind")) {
                ref.kind = TypeKind.valueOf(value);
            } else if (name.equals("name")) {
                ref.name = value;
            }
        }
    }

    /** The kinds of GraphQL types. */
    enum TypeKind {
        SCALAR, OBJECT, INTERFACE, UNION, ENUM, INPUT_OBJECT, LIST, NON_NULL
    }

    /** The schema: the names of its root types and its types. */
    static class SchemaDef {
        private String queryType;
        private String mutationType;
        private final ArrayList<TypeDef> types = new ArrayList<>();

        String getQueryType() {
            return queryType;
        }

        /** The mutation type's name; null when the schema has none. */
        String getMutationType() {
            return mutationType;
        }

        ArrayList<TypeDef> getTypes() {
            return types;
        }
    }

    /** A named type; the lists are empty where the kind has none. */
    static class TypeDef {
        private TypeKind kind;
        private String name;
        private String description;
        private boolean oneOf;
        private final ArrayList<FieldDef> fields = new ArrayList<>();
        private final ArrayList<InputValueDef> inputFields = new ArrayList<>();
        private final ArrayList<TypeRef> possibleTypes = new ArrayList<>();

        TypeKind getKind() {
            return kind;
        }

        String getName() {
            return name;
        }

        String getDescription() {
            return description;
        }

        /** Whether the input type is @oneOf (false when the server did not say). */
        boolean isOneOf() {
            return oneOf;
        }

        ArrayList<FieldDef> getFields() {
            return fields;
        }

        ArrayList<InputValueDef> getInputFields() {
            return inputFields;
        }

        ArrayList<TypeRef> getPossibleTypes() {
            return possibleTypes;
        }
    }

    /** A field of an object or interface type. */
    static class FieldDef {
        private String name;
        private String description;
        private TypeRef type;
        private final ArrayList<InputValueDef> args = new ArrayList<>();

        String getName() {
            return name;
        }

        String getDescription() {
            return description;
        }

        TypeRef getType() {
            return type;
        }

        ArrayList<InputValueDef> getArgs() {
            return args;
        }
    }

    /** An argument or input field. */
    static class InputValueDef {
        private String name;
        private String description;
        private TypeRef type;
        private String defaultValue;

        String getName() {
            return name;
        }

        String getDescription() {
            return description;
        }

        TypeRef getType() {
            return type;
        }

        /** The default as GraphQL literal text, or null when there is none. */
        String getDefaultValue() {
            return defaultValue;
        }
    }

    /** A reference to a type, wrapped in LIST and NON_NULL as the schema declares it. */
    static class TypeRef {
        private TypeKind kind;
        private String name;
        private TypeRef ofType;

        TypeKind getKind() {
            return kind;
        }

        /** The name; null for LIST and NON_NULL. */
        String getName() {
            return name;
        }

        TypeRef getOfType() {
            return ofType;
        }

        /** The named type inside the wrappers; null when the chain ends without one. */
        TypeRef getUnwrapped() {
            TypeRef ref = this;
            // Follows ofType through LIST and NON_NULL wrappers; NON_NULL over LIST over NON_NULL
            // over ID stops at ID.
            while (ref != null && (ref.kind == TypeKind.LIST || ref.kind == TypeKind.NON_NULL)) {
                ref = ref.ofType;
            }
            // A chain that runs out, or ends at a reference with no name, gives null.
            return ref != null && ref.name != null ? ref : null;
        }

        String getUnwrappedName() {
            TypeRef ref = getUnwrapped();
            return ref == null ? null : ref.name;
        }

        /** The unwrapped name when the unwrapped type is of that kind, else null. */
        String getNameForKind(TypeKind kind) {
            TypeRef ref = getUnwrapped();
            // Compares the kind of the unwrapped reference, so a wrapped enum such as ENUM! still
            // matches ENUM.
            return ref != null && ref.kind == kind ? ref.name : null;
        }

        private boolean unwrappedIs(TypeKind kind) {
            TypeRef ref = getUnwrapped();
            return ref != null && ref.kind == kind;
        }

        boolean isObject() {
            return unwrappedIs(TypeKind.OBJECT);
        }

        boolean isInterface() {
            return unwrappedIs(TypeKind.INTERFACE);
        }

        boolean isUnion() {
            return unwrappedIs(TypeKind.UNION);
        }

        boolean isInputObject() {
            return unwrappedIs(TypeKind.INPUT_OBJECT);
        }

        /** A scalar or an enum. */
        boolean isLeafType() {
            return unwrappedIs(TypeKind.SCALAR) || unwrappedIs(TypeKind.ENUM);
        }

        /** Whether a LIST wrapper occurs anywhere in the chain. */
        boolean isList() {
            // Checks every link, not only the outermost one, so [ID]! counts as a list.
            for (TypeRef ref = this; ref != null; ref = ref.ofType) {
                if (ref.kind == TypeKind.LIST) {
                    return true;
                }
            }
            return false;
        }

        /** The GraphQL notation, such as [ID!]!. */
        @Override
        public String toString() {
            // Built inside out by recursion: NON_NULL over LIST over NON_NULL over ID gives
            // [ID!]!. A missing ofType prints as empty text, so a bare NON_NULL gives !.
            if (kind == TypeKind.NON_NULL) {
                return Objects.toString(ofType, "") + "!";
            }
            if (kind == TypeKind.LIST) {
                return "[" + Objects.toString(ofType, "") + "]";
            }
            // A named type prints its name, and a missing name prints as empty text.
            return MapUtil.nullToEmpty(name);
        }
    }
}
