/*
 * Holds one call-to-prayer configuration: an id, media and a map of named zones, which can be
 * looked up by key or by value. The constructor and isValid share areParamsValid, so both demand a
 * non-empty id and a non-empty zone map, while media is not checked. Lookups return Success or
 * Failure instead of null, and equality and hashing use all three fields.
 */
package sg.vallavio.config.calltoprayer;

import java.io.Serializable;
import java.util.Map;

import sg.vallavio.config.Identifiable;
import sg.vallavio.config.Validatable;
import sg.vallavio.utils.Failure;
import sg.vallavio.utils.Result;
import sg.vallavio.utils.Success;

public class PrayerInfo implements Serializable, Identifiable, Validatable {

    private static final long serialVersionUID = 1257957866255304541L;

    private String id;
    private PrayerMedia media;
    private Map<String, PrayerZone> zones;

    public PrayerInfo(String id, PrayerMedia media, Map<String, PrayerZone> zones) {

        if (!areParamsValid(id, zones)) {
            throw new IllegalArgumentException("Cannot init PrayerInfo with null/empty id or zones");
        }

        this.id = id;
        this.media = media;
        this.zones = zones;
    }

    /**
     * The null checks come before isEmpty, so a null id or map yields false rather than throwing.
     */
    public boolean areParamsValid(String id, Map<String, PrayerZone> zones) {
        return id != null && zones != null && !id.isEmpty() && !zones.isEmpty();
    }

    @Override
    public String getId() {
        return id;
    }

    public PrayerMedia getMedia() {
        return media;
    }

    public Map<String, PrayerZone> getZones() {
        return zones;
    }

    public Result<PrayerZone> getZonesById(String id) {
        Result<PrayerZone> result;

        // A key that is present with a null value still yields a Success wrapping null.
        if (zones.containsKey(id)) {
            result = new Success<>(zones.get(id));
        } else {
            result = new Failure<>();
        }

        return result;
    }

    public Result<String> getZoneKeyByZone(PrayerZone value)
    {
        // Scans the entries in the map's iteration order and returns the first key whose zone
        // equals value, so when several zones are equal the key returned depends on that order.
        for(Map.Entry<String, PrayerZone> entry : zones.entrySet())
        {
            if(entry.getValue().equals(value))
            {
                return new Success<>(entry.getKey());
            }
        }

        return new Failure<>();

    }

    @Override
    public boolean isValid() {
        // Objects built without the constructor, for example by reflection in a JSON library, can
        // reach here with a null or empty id or zone map.
        return areParamsValid(id, zones);
    }

    @Override
    public boolean equals(Object o) {
        boolean result = false;

        if (this == o) {
            result = true;
        } else if (o != null && getClass() == o.getClass()) {
            final PrayerInfo that = (PrayerInfo) o;

            result = id != null ? id.equals(that.id) : that.id == null;
            result = result && (media != null ? media.equals(that.media) : that.media == null);
            result = result && (zones != null ? zones.equals(that.zones) : that.zones == null);

        }

        return result;
    }

    @Override
    public int hashCode() {
        int result = id != null ? id.hashCode() : 0;
        result = 31 * result + (media != null ? media.hashCode() : 0);
        result = 31 * result + (zones != null ? zones.hashCode() : 0);
        return result;
    }
}
