package DalveVo;

/**
 * The part of a date-time a value is truncated to.
 */
enum DatePart {
    /**
     * After NONE the parts run from the coarsest to the finest.
     */
    NONE, MILLENNIUM, CENTURY, DECADE, YEAR, QUARTER, MONTH, WEEK, DAY, HOUR, MINUTE, SECOND
}
