package DalveVo;

/**
 * What is known about the installed licence: here, that none is installed.
 */
public class LicenseInfo {
    private final boolean installed;
    private final String description;

    /**
     * Package-private, so only this package creates one; LicenseManager always passes installed
     * false.
     */
    LicenseInfo(boolean installed, String description) {
        this.installed = installed;
        this.description = description;
    }

    public boolean isInstalled() {
        return installed;
    }

    public String getDescription() {
        return description;
    }
}
