package DalveVo;

/**
 * Localizes message text by category.
 */
public interface MessageLocalizer {
    /**
     * MessageUtil.format passes DEFAULT_CATEGORY as the category.
     */
    String localize(String category, String message);
}
