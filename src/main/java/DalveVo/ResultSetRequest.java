package DalveVo;

/**
 * A request for a statement: the command to run and the level it runs at (1 for a top-level query).
 */
public class ResultSetRequest {
    private final ConnectionHandle2 command;
    private final int level;

    public ResultSetRequest(ConnectionHandle2 command, int level) {
        this.command = command;
        this.level = level;
    }

    public ConnectionHandle2 getCommand() {
        return command;
    }

    public int getLevel() {
        return level;
    }
}
