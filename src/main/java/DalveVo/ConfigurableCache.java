package DalveVo;

/**
 * A cache whose scope and use can be switched.
 */
interface ConfigurableCache {
    void setIsolated(boolean isolated);

    void setEnabled(boolean enabled);
}
