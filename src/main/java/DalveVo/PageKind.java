package DalveVo;

/**
 * How a paged field is paged: by offset or page number, by cursor, or by offset without an end marker.
 */
public enum PageKind {
    UNKNOWN, OFFSET, CURSOR, ARRAY_OFFSET
}
