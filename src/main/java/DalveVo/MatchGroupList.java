package DalveVo;

import java.util.ArrayList;

/**
 * The alternative groups of conditions on one key column.
 */
class MatchGroupList extends ArrayList<MatchGroup> {
    /**
     * A fixed id keeps serialized lists readable after recompiling.
     */
    private static final long serialVersionUID = 1L;
}
