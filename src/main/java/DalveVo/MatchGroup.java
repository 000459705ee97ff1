package DalveVo;

import java.util.ArrayList;

/**
 * The conditions on one key column that must all hold together.
 */
class MatchGroup extends ArrayList<KeyMatch> {
    /**
     * A fixed id keeps serialized groups readable after recompiling.
     */
    private static final long serialVersionUID = 1L;
}
