package DalveVo;

/**
 * A request for a statement: the command to run.
 */
public class ResultSetRequest {
    private final ConnectionHandle2 command;

    /** @param level the level it runs at (1 for a top-level query); the engine runs each level alike */
    public ResultSetRequest(ConnectionHandle2 command, int level) {
        this.command = command;
    }

    public ConnectionHandle2 getCommand() {
        return command;
    }
}
