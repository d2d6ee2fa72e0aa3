/*
 * Groups a product's enabled content names, per-key minimum supported version strings, per-key
 * AppConfig entries and a maximum count of enabled content. The full constructor stores the given
 * array and maps directly, while the no-argument one supplies an empty array and empty HashMaps
 * and leaves the maximum at 0. equals and hashCode compare all four fields, the array by content.
 */
package sg.vallavio.config.product;

import java.io.Serializable;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public class ProductConfiguration implements Serializable {

    private String[] enabledContent;
    private Map<String, String> minSupportedVersion;
    private Map<String, AppConfig> appConfig;
    /**
     * Is 0 when the no-argument constructor is used, since that constructor never assigns it.
     */
    private int maxEnabledContent;

    public ProductConfiguration(final String[] enabledContent,
                                final Map<String, String> minSupportedVersion,
                                final int maxEnabledContent,
                                final Map<String, AppConfig> appConfig) {
        this.enabledContent = enabledContent;
        this.minSupportedVersion = minSupportedVersion;
        this.maxEnabledContent = maxEnabledContent;
        this.appConfig = appConfig;
    }

    public ProductConfiguration() {
        this.enabledContent = new String[0];
        this.minSupportedVersion = new HashMap<>();
        this.appConfig = new HashMap<>();
    }

    public String[] getEnabledContent() {
        return enabledContent;
    }

    public Map<String, String> getMinSupportedVersion() {
        return minSupportedVersion;
    }

    public int getMaxEnabledContent() {
        return maxEnabledContent;
    }

    public Map<String, AppConfig> getAppConfig() {
        return appConfig;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        ProductConfiguration that = (ProductConfiguration) o;

        // The int field is compared with ==, the array element by element, and each map by its
        // entry-wise equals, with two null maps counting as equal.
        if (maxEnabledContent != that.maxEnabledContent) return false;
        if (!Arrays.equals(enabledContent, that.enabledContent)) return false;
        if (minSupportedVersion != null ? !minSupportedVersion.equals(that.minSupportedVersion) : that.minSupportedVersion != null)
            return false;
        return appConfig != null ? appConfig.equals(that.appConfig) : that.appConfig == null;

    }

    @Override
    public int hashCode() {
        // Arrays.hashCode returns 0 for a null array, so this first term needs no null guard.
        int result = Arrays.hashCode(enabledContent);
        result = 31 * result + (minSupportedVersion != null ? minSupportedVersion.hashCode() : 0);
        result = 31 * result + maxEnabledContent;
        result = 31 * result + (appConfig != null ? appConfig.hashCode() : 0);
        return result;
    }

}
