/*
 * Pairs a minimum and a latest version string, both required at construction and exposed only
 * through getters, with value equality and a matching hash over the two strings.
 */
package sg.vallavio.config.product;

public class AppVersion {

    private String minVersion;
    private String latestVersion;

    public AppVersion(final String minVersion,
                      final String latestVersion) {
        // Rejects a null for either argument, so every instance carries two non-null strings; an
        // empty string is still accepted.
        if (minVersion == null || latestVersion == null) {
            throw new NullPointerException("minVersion, latestVersion, primaryColorCode, secondaryColorCode cannot be null");
        }
        this.minVersion = minVersion;
        this.latestVersion = latestVersion;
    }

    public String getMinVersion() {
        return minVersion;
    }

    public String getLatestVersion() {
        return latestVersion;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof AppVersion)) return false;

        AppVersion that = (AppVersion) o;

        if (latestVersion != null ? !latestVersion.equals(that.latestVersion) : that.latestVersion != null)
            return false;
        if (minVersion != null ? !minVersion.equals(that.minVersion) : that.minVersion != null) return false;

        return true;
    }

    @Override
    public int hashCode() {
        // Combines the two string hashes as 31 times the first plus the second; for minVersion "a"
        // and latestVersion "b" that is 97 * 31 + 98 = 3105.
        int result = minVersion != null ? minVersion.hashCode() : 0;
        result = 31 * result + (latestVersion != null ? latestVersion.hashCode() : 0);
        return result;
    }
}
