package DalveVo;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Supplier;
import javax.xml.parsers.DocumentBuilderFactory;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;

/**
 * Runs the scripts of {@link SystemTables}: it reads their info block (columns, inputs, outputs),
 * sets attributes, and dispatches each pushed or called operation to the class that implements
 * it. The scripts stay data.
 */
final class ScriptRunner {
    private static final Map<String, Supplier<MetadataSource>> OPERATIONS = new LinkedHashMap<>();
    private static final Map<String, Element> PARSED = new ConcurrentHashMap<>();
    /** The columns of the tables whose script declares none, by the operation it pushes (attr elements). */
    private static final Map<String, String> OPERATION_COLUMNS = new LinkedHashMap<>();
    /** Table names that are neither a script's file name nor its title, lower case. */
    private static final Map<String, String> TABLE_NAMES = new LinkedHashMap<>();

    static {
        OPERATIONS.put("graphqladoSysTables", GraphqlColumnGenerator::new);
        OPERATIONS.put("graphqladoSysTableColumns", GraphqlColumnGenerator::new);
        OPERATIONS.put("graphqladoTestConnection", SchemaIntrospector::new);
        OPERATIONS.put("graphqladoSelect", QueryHandler::new);
        OPERATIONS.put("coreListIndexes", () -> new CoreOperation("coreListIndexes"));
        OPERATIONS.put("coreCreateSchema", () -> new CoreOperation("coreCreateSchema"));
        OPERATIONS.put("coreInstallLicense", () -> new CoreOperation("coreInstallLicense"));
        OPERATIONS.put("coreClearMetadataCache", () -> new CoreOperation("coreClearMetadataCache"));
        OPERATIONS.put("graphqladoOAuthOp", OAuthOperation::new);
        OPERATIONS.put("graphqladoListStoredProcedures", () -> new DynamicProcedures("graphqladoListStoredProcedures"));
        OPERATIONS.put("graphqladoListStoredProcedureParameters", () -> new DynamicProcedures("graphqladoListStoredProcedureParameters"));
        OPERATIONS.put("graphqladoExecuteSP", () -> new DynamicProcedures("graphqladoExecuteSP"));
        OPERATION_COLUMNS.put("graphqladoListStoredProcedures", DynamicProcedures.PROCEDURE_ATTRS);
        OPERATION_COLUMNS.put("graphqladoListStoredProcedureParameters", DynamicProcedures.PARAMETER_ATTRS);
        TABLE_NAMES.put("sys_procedureparameters", "SYS_SPPARAMS.RSD");
    }

    private ScriptRunner() {
    }

    /** A declared column, input or output of a script. */
    static final class Declaration {
        final String name;
        final String type;
        final boolean required;
        final String defaultValue;

        Declaration(Element e) {
            this.name = e.getAttribute("name");
            this.type = MapUtil.ifEmpty(e.getAttribute("xs:type"), "string");
            this.required = "true".equalsIgnoreCase(e.getAttribute("required"));
            this.defaultValue = e.hasAttribute("default") ? e.getAttribute("default") : null;
        }
    }

    /** What a script's info block declares. */
    static final class ScriptInfo {
        final String file;
        final String title;
        final List<Declaration> columns = new ArrayList<>();
        final List<Declaration> inputs = new ArrayList<>();
        final List<Declaration> outputs = new ArrayList<>();
        String description;
        boolean hidden;

        ScriptInfo(String file, String title) {
            this.file = file;
            this.title = title;
        }

        boolean isProcedure() {
            return file.endsWith(".RSB");
        }
    }

    /** The script file for a table or procedure name: the file name or the script's title. */
    static String findScript(String name) throws MetadataException {
        SystemTables tables = SystemTables.getDefault();
        if (name != null && TABLE_NAMES.containsKey(name.toLowerCase())) {
            return TABLE_NAMES.get(name.toLowerCase());
        }
        for (String file : tables.getNames()) {
            String base = file.substring(0, file.lastIndexOf('.'));
            if (base.equalsIgnoreCase(name) || info(file).title.equalsIgnoreCase(name)) {
                return file;
            }
        }
        return null;
    }

    private static Element parse(String file) throws MetadataException {
        Element root = PARSED.get(file);
        if (root == null) {
            String text = SystemTables.getDefault().getScript(file);
            if (text == null) {
                throw new MetadataException("ScriptRunner", "No script named " + file + ".");
            }
            try {
                Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                        .parse(new InputSource(new StringReader(text)));
                root = doc.getDocumentElement();
            } catch (Exception e) {
                throw new MetadataException("ScriptRunner", "The script " + file + " is not valid: " + e.getMessage());
            }
            PARSED.put(file, root);
        }
        return root;
    }

    private static String local(Node node) {
        String name = node.getNodeName();
        return name.substring(name.indexOf(':') + 1);
    }

    private static List<Element> children(Element parent) {
        List<Element> list = new ArrayList<>();
        for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element) {
                list.add((Element) n);
            }
        }
        return list;
    }

    static ScriptInfo info(String file) throws MetadataException {
        Element root = parse(file);
        ScriptInfo info = null;
        for (Element e : children(root)) {
            if ("info".equals(local(e))) {
                info = new ScriptInfo(file, e.getAttribute("title"));
                info.description = MapUtil.ifEmpty(e.getAttribute("desc"), e.getAttribute("description"));
                info.hidden = "true".equalsIgnoreCase(e.getAttribute("other:ishidden"));
                for (Element d : children(e)) {
                    List<Declaration> target = "attr".equals(local(d)) ? info.columns
                            : "input".equals(d.getNodeName()) ? info.inputs : "output".equals(d.getNodeName()) ? info.outputs : null;
                    if (target != null) {
                        target.add(new Declaration(d));
                    }
                }
            }
        }
        for (Element e : children(root)) {
            String columns = OPERATION_COLUMNS.get(e.getAttribute("op"));
            if (info != null && info.columns.isEmpty() && "push".equals(local(e)) && columns != null) {
                try {
                    Element declared = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                            .parse(new InputSource(new StringReader("<info>" + columns + "</info>"))).getDocumentElement();
                    for (Element d : children(declared)) {
                        info.columns.add(new Declaration(d));
                    }
                } catch (Exception ex) {
                    throw new MetadataException("ScriptRunner", "The columns of " + e.getAttribute("op") + " are not valid: " + ex.getMessage());
                }
            }
        }
        return info != null ? info : new ScriptInfo(file, "");
    }

    /**
     * Runs a script with the session's input; method is "GET" for a read. Returns the rows the
     * script pushes.
     */
    static List<ConnectionInfo> run(String file, SessionContext session, String method) throws MetadataException {
        ScriptInfo info = info(file);
        for (Declaration input : info.inputs) {
            if (!"*".equals(input.name) && !session.getConnectionInfo().hasValue(input.name)) {
                if (input.defaultValue != null) {
                    session.getConnectionInfo().setValue(input.name, input.defaultValue);
                } else if (input.required) {
                    throw new MetadataException(info.title, "The input '" + input.name + "' must be specified.");
                }
            }
        }
        List<ConnectionInfo> output = new ArrayList<>();
        execute(parse(file), session, method, output);
        return output;
    }

    private static void execute(Element block, SessionContext session, String method, List<ConnectionInfo> output)
            throws MetadataException {
        for (Element e : children(block)) {
            switch (local(e)) {
                case "set":
                    set(session, e.getAttribute("attr"), substitute(session, e.getAttribute("value")));
                    break;
                case "check":
                    if (lookup(session, e.getAttribute("attr")) != null) {
                        execute(e, session, method, output);
                    }
                    break;
                case "script":
                    if (e.getAttribute("method").equalsIgnoreCase(method)) {
                        execute(e, session, method, output);
                    }
                    break;
                case "push":
                    if (e.getAttribute("op").isEmpty()) {
                        output.add(session.getCurrentItem());
                    } else {
                        output.addAll(runOperation(e.getAttribute("op"), session));
                    }
                    break;
                case "call":
                    for (ConnectionInfo row : runOperation(e.getAttribute("op"), session)) {
                        session.setCurrentItem(row);
                        execute(e, session, method, output);
                    }
                    session.setCurrentItem(null);
                    break;
                default:
                    break;
            }
        }
    }

    private static void set(SessionContext session, String attr, String value) {
        if (attr.startsWith("_input.")) {
            session.getConnectionInfo().setValue(attr.substring(7), value);
        } else {
            session.getProperties().setValue(attr, value);
        }
    }

    private static String lookup(SessionContext session, String attr) {
        return attr.startsWith("_input.") ? session.getConnectionInfo().getValue(attr.substring(7)) : session.getProperty(attr);
    }

    /** Replaces each [name] in a value with that attribute's value. */
    private static String substitute(SessionContext session, String value) {
        StringBuilder sb = new StringBuilder();
        int i = 0;
        while (i < value.length()) {
            int open = value.indexOf('[', i);
            int close = open < 0 ? -1 : value.indexOf(']', open);
            if (close < 0) {
                sb.append(value.substring(i));
                break;
            }
            sb.append(value, i, open).append(MapUtil.ifEmpty(lookup(session, value.substring(open + 1, close)), ""));
            i = close + 1;
        }
        return sb.toString();
    }

    /** Runs one operation on the session and returns the rows it wrote. */
    static List<ConnectionInfo> runOperation(String op, SessionContext session) throws MetadataException {
        Supplier<MetadataSource> factory = OPERATIONS.get(op);
        if (factory == null) {
            throw new MetadataException(op, "The operation " + op + " is not supported.");
        }
        int start = session.getRows().size();
        factory.get().process(session);
        List<ConnectionInfo> rows = session.getRows();
        return new ArrayList<>(rows.subList(start, rows.size()));
    }
}
