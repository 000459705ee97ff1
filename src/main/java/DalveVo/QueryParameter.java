package DalveVo;

/**
 * A column of a table the driver creates: its name, SQL type name and size.
 */
class QueryParameter {
    public String name;
    public String type;
    /**
     * The column's size is kept here, as text.
     */
    public String value;
}
