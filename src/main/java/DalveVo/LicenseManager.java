package DalveVo;

/**
 * Reports the driver's licence. No licence file or key exists for this driver and none can be
 * installed, so it reports that no licence is installed.
 */
final class LicenseManager {
    static final String NOT_INSTALLED = "No licence is installed.";

    private LicenseManager() {
    }

    static String getLicenseText() {
        return NOT_INSTALLED;
    }

    /** There is no serial number without a licence. */
    static String getSerialNumber(String productKey, String nodeId, String location) throws Exception {
        // Throws for every argument, nulls included; none of the arguments is read.
        throw new MetadataException("LicenseManager", NOT_INSTALLED);
    }

    static LicenseInfo getLicenseInfo() {
        // A new object on every call, always with installed false and the same text getLicenseText
        // returns.
        return new LicenseInfo(false, NOT_INSTALLED);
    }
}
