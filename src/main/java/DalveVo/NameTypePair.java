package DalveVo;

/**
 * A field name with its GraphQL type text.
 */
public class NameTypePair {
    private final String name;
    private final String type;

    /**
     * Neither value is checked; both come back exactly as given.
     */
    public NameTypePair(String name, String type) {
        this.name = name;
        this.type = type;
    }

    public String getName() {
        return name;
    }

    public String getType() {
        return type;
    }
}
