package DalveVo;

import java.util.ArrayList;

/**
 * The rows of one page, kept until the page is complete.
 */
class RowBuffer extends ArrayList<ConnectionInfo> {
    private static final long serialVersionUID = 1L;
}
