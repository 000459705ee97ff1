package DalveVo;

import javax.xml.parsers.DocumentBuilderFactory;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.ls.DOMImplementationLS;
import org.w3c.dom.ls.LSSerializer;

/**
 * Writes the schema file of a table in the script form the system tables use: an info block with
 * one attr per column, then the GET block that pushes the select operation.
 */
class SchemaFileWriter implements MetadataVisitor {
    private final Document doc;
    private final String namespace;
    private Element script;
    private Element info;
    private Element current;

    /** namespace is the script namespace to write, taken from the system tables' own scripts. */
    SchemaFileWriter(String namespace) throws MetadataException {
        this.namespace = namespace;
        try {
            this.doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
        } catch (Exception e) {
            throw new MetadataException("CreateSchema", e.getMessage());
        }
    }

    @Override
    public void writeHeader(String name) {
        script = doc.createElement("rsb:script");
        script.setAttribute("xmlns:rsb", namespace);
        doc.appendChild(script);
    }

    @Override
    public void writeTitle(String name) {
        info = doc.createElement("rsb:info");
        info.setAttribute("title", name);
        script.appendChild(info);
        current = info;
    }

    @Override
    public void writeComment(String comments) {
        if (comments != null) {
            info.setAttribute("description", comments);
        }
    }

    @Override
    public void writeColumn(String name, String type, String defaultValue, boolean isKey) {
        current = doc.createElement("attr");
        current.setAttribute("name", name);
        current.setAttribute("xs:type", type);
        if (defaultValue != null) {
            current.setAttribute("default", defaultValue);
        }
        if (isKey) {
            current.setAttribute("key", "true");
        }
        info.appendChild(current);
    }

    @Override
    public void writeAttribute(String name, String value) {
        if (value != null) {
            current.setAttribute(name, value);
        }
    }

    @Override
    public void writeProperty(String columnName, String prop) {
        current.setAttribute("desc", prop);
    }

    @Override
    public void writeValue(int type, String value) {
        current.setAttribute("values", value);
    }

    @Override
    public void writeList(String name, String[] parameters) {
        current.setAttribute(name, String.join(",", parameters));
    }

    @Override
    public void writeIndex(String name) {
        current.setAttribute("key", "true");
    }

    @Override
    public void writeForeignKey(String name, String fkCols, String pkTable, boolean isUnique) {
        current.setAttribute("references", pkTable + "." + fkCols);
    }

    @Override
    public void writeEnd(String name) {
        current = script;
    }

    /** Ends the file with the GET block pushing the named select operation. */
    @Override
    public void writeFooter(String name) {
        Element get = doc.createElement("rsb:script");
        get.setAttribute("method", "GET");
        Element push = doc.createElement("rsb:push");
        push.setAttribute("op", name);
        get.appendChild(push);
        script.appendChild(get);
    }

    /** The file's text; the prefixed attribute names (xs:type, other:*) are written as the system scripts write them, undeclared. */
    String getText() throws MetadataException {
        try {
            LSSerializer serializer = ((DOMImplementationLS) doc.getImplementation()).createLSSerializer();
            serializer.getDomConfig().setParameter("namespaces", false);
            serializer.getDomConfig().setParameter("xml-declaration", false);
            serializer.getDomConfig().setParameter("format-pretty-print", true);
            return serializer.writeToString(doc);
        } catch (Exception e) {
            throw new MetadataException("CreateSchema", e.getMessage());
        }
    }
}
