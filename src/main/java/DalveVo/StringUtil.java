package DalveVo;

/**
 * The string helpers under the name some files use; they are the helpers of MapUtil.
 */
class StringUtil extends MapUtil {
}
