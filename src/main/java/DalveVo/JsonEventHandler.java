package DalveVo;

/**
 * Receives a JSON document as path events. The root is named "json" and every member adds its
 * name, so {"data":{"a":1}} gives the value "1" at /json/data/a; the items of an array repeat
 * their member's name. Objects start and end an element; scalars give a value (null for JSON null).
 */
interface JsonEventHandler {
    default void startElement(String path) throws MetadataException {
    }

    void value(String path, String value) throws MetadataException;

    default void endElement(String path) throws MetadataException {
    }

    /** This handler, with each value shown to watcher first. */
    default JsonEventHandler watchedBy(JsonEventHandler watcher) {
        JsonEventHandler handler = this;
        return new JsonEventHandler() {
            @Override
            public void startElement(String path) throws MetadataException {
                handler.startElement(path);
            }

            @Override
            public void value(String path, String value) throws MetadataException {
                watcher.value(path, value);
                handler.value(path, value);
            }

            @Override
            public void endElement(String path) throws MetadataException {
                handler.endElement(path);
            }
        };
    }
}
