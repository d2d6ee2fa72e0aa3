/*
 * Holds ad-zone settings: two base URLs plus maps of zones, durations and skip settings keyed by
 * names such as "preroll" or "splash". The constructor copies the given maps into the object's own
 * HashMaps. Named lookups read fixed keys and fall back to a fresh default object when a key is
 * absent. The endpoint methods strip a zone-id fragment from the stored URLs. The map getters
 * return the live maps, so changes made through them also change isValid, equals and hashCode.
 */
package sg.vallavio.common.data;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import sg.vallavio.adwizz.Duration;
import sg.vallavio.adwizz.SkipConfiguration;
import sg.vallavio.adwizz.Zone;
import sg.vallavio.config.Validatable;

public class AdswizzZones implements Serializable, Validatable  {

    private static final long serialVersionUID = -3174845768052673495L;

    private String afrBaseUrl = null;
    private String splashAdsBaseUrl = null;

    /**
     * Keyed by zone name; getZone reads the keys "preroll", "midroll", "fallback", "splash",
     * "on_song_metadata" and "postroll".
     */
    private Map<String, Zone> zonesMap = new HashMap<>();
    private Map<String, Duration> durationsMap = new HashMap<>();
    private Map<String, SkipConfiguration> allowSkipMap = new HashMap<>();

    /**
     * Each map argument must be non-null, since HashMap.putAll throws NullPointerException on
     * null; later additions or removals in the caller's maps do not reach this object.
     */
    public AdswizzZones(
            String afrUrl,
            String splashAdsUrl,
            Map<String, Zone> zones,
            Map<String, Duration> durations,
            Map<String, SkipConfiguration> skipConfigurations
    ) {
        this.afrBaseUrl = afrUrl;
        this.splashAdsBaseUrl = splashAdsUrl;
        this.zonesMap.clear();
        this.zonesMap.putAll(zones);
        this.durationsMap.clear();
        this.durationsMap.putAll(durations);
        this.allowSkipMap.putAll(skipConfigurations);
    }

    public String getAfrBaseUrl() {
        return afrBaseUrl;
    }

    /**
     * Removes every "?zoneid=" from the AFR URL, e.g. "base?zoneid=" gives "base"; throws
     * NullPointerException when the URL is null, which isValid rules out.
     */
    public String getAfrBaseEndpoint() {
        final String ZONEID = "?zoneid=";
        return afrBaseUrl.replace(ZONEID, "");
    }

    /**
     * Removes every "&zoneid=", e.g. "base?a=1&zoneid=" gives "base?a=1"; isValid does not check
     * this URL, so a null one throws here.
     */
    public String getSplashAdsBaseEndpoint() {
        final String ZONEID = "&zoneid=";
        return splashAdsBaseUrl.replace(ZONEID, "");
    }


    public String getSplashAdsBaseUrl() {
        return splashAdsBaseUrl;
    }

    public Map<String, Zone> getZonesMap() {
        return zonesMap;
    }

    public Zone getPrerollZone() {
        return getZone("preroll");
    }

    public Zone getMidrollZone() {
        return getZone("midroll");
    }

    public Zone getFallbackZone() {
        return getZone("fallback");
    }

    public Zone getSplashVideoZone() {
        return getZone("splash");
    }

    public Zone getOnMetadataZone() {
        return getZone("on_song_metadata");
    }

    public Zone getPostrollZone() {
        return getZone("postroll");
    }

    /**
     * Treats a missing key and a key mapped to null alike and returns a new Zone each time, so
     * callers never get null, but edits to that default are not kept.
     */
    private Zone getZone(final String zoneName) {
        return zonesMap.get(zoneName) != null ? zonesMap.get(zoneName) : new Zone();
    }

    public Map<String, Duration> getDurationsMap() {
        return durationsMap;
    }

    public Duration getOnMetadataDuration() { return getDuration("on_song_metadata"); }

    private Duration getDuration(final String zoneName) {
        return durationsMap.get(zoneName) != null ? durationsMap.get(zoneName) : new Duration();
    }


    public Map<String, SkipConfiguration> getAllowSkipMap() {
        return allowSkipMap;
    }

    public SkipConfiguration getSplashSkipConfiguration() {
        return getSkipConfiguration("splash");
    }

    /**
     * Uses containsKey, so unlike getZone a key present with a null value returns null rather than
     * a default.
     */
    private SkipConfiguration getSkipConfiguration(final String zoneName) {
        return allowSkipMap.containsKey(zoneName)
                ? allowSkipMap.get(zoneName)
                : new SkipConfiguration();
    }

    @Override
    public boolean isValid() {
        // Only the AFR URL and at least one zone are required; the splash URL, durations and skip
        // settings may be empty.
        return this.afrBaseUrl != null
                && !this.zonesMap.isEmpty();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        AdswizzZones zones = (AdswizzZones) o;

        if (afrBaseUrl != null ? !afrBaseUrl.equals(zones.afrBaseUrl) : zones.afrBaseUrl != null)
            return false;
        if (splashAdsBaseUrl != null ? !splashAdsBaseUrl.equals(zones.splashAdsBaseUrl) : zones.splashAdsBaseUrl != null)
            return false;
        if (zonesMap != null ? !zonesMap.equals(zones.zonesMap) : zones.zonesMap != null)
            return false;
        if (durationsMap != null ? !durationsMap.equals(zones.durationsMap) : zones.durationsMap != null)
            return false;
        return allowSkipMap != null ? allowSkipMap.equals(zones.allowSkipMap) : zones.allowSkipMap == null;

    }

    @Override
    public int hashCode() {
        // Combines the same five fields as equals with the factor 31, so equal objects hash alike.
        int result = afrBaseUrl != null ? afrBaseUrl.hashCode() : 0;
        result = 31 * result + (splashAdsBaseUrl != null ? splashAdsBaseUrl.hashCode() : 0);
        result = 31 * result + (zonesMap != null ? zonesMap.hashCode() : 0);
        result = 31 * result + (durationsMap != null ? durationsMap.hashCode() : 0);
        result = 31 * result + (allowSkipMap != null ? allowSkipMap.hashCode() : 0);
        return result;
    }
}
