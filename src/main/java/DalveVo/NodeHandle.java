package DalveVo;

/**
 * A handle to a node, known by its path; two handles to one path are equal.
 */
class NodeHandle
{
    private final String path;

    public NodeHandle( String path)
    {
        this.path = path;
    }

    @Override
    public boolean equals( Object obj)
    {
        // equals and hashCode both use path alone; a null path would make both fail.
        return obj instanceof NodeHandle && path.equals( ((NodeHandle)obj).path);
    }

    @Override
    public int hashCode()
    {
        return path.hashCode();
    }
}
