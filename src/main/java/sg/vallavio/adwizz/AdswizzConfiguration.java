package sg.vallavio.adwizz;

import java.io.Serializable;

import sg.vallavio.common.data.AdswizzZones;

/**
 * The ad zones and the ad params to use for one station or playlist. The zones may be null when
 * none are configured for it.
 */
public class AdswizzConfiguration implements Serializable {

    private static final long serialVersionUID = 4376236912583260761L;

    /**
     * For serialization to succeed, AdswizzZones and AdswizzParams must be Serializable too,
     * because neither field is transient.
     */
    private final AdswizzZones zones;
    private final AdswizzParams params;

    public AdswizzConfiguration(AdswizzZones zones, AdswizzParams params) {
        this.zones = zones;
        this.params = params;
    }

    public AdswizzZones getZones() {
        return zones;
    }

    public AdswizzParams getParams() {
        return params;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        AdswizzConfiguration that = (AdswizzConfiguration) o;

        // Null-safe on both fields, so two configurations without zones are compared by their
        // params alone.
        if (zones != null ? !zones.equals(that.zones) : that.zones != null) return false;
        return params != null ? params.equals(that.params) : that.params == null;
    }

    @Override
    public int hashCode() {
        // Consistent with equals; a null field adds 0.
        int result = zones != null ? zones.hashCode() : 0;
        result = 31 * result + (params != null ? params.hashCode() : 0);
        return result;
    }
}
