package DalveVo;

/**
 * The value helpers under the name some files use; they are the helpers of MapUtil.
 */
class ValueUtil extends MapUtil {
    /** Whether an object is missing: null, or text that is empty. */
    static boolean isEmpty(Object value) {
        return value == null || value instanceof String && ((String) value).isEmpty();
    }
}
