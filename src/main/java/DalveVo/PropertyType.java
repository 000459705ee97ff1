package DalveVo;

/**
 * How PropertiesWriter writes a value.
 */
enum PropertyType {
    /** As a string. */
    TEXT
}
