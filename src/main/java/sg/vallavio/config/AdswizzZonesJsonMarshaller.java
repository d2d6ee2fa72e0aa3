/*
 * Converts ad zone settings between JSON text and AdswizzZones objects, using org.json for the
 * outer object and per-entry marshallers for zones, durations and skip settings. fromJson reads
 * two url strings and three keyed maps, builds AdswizzZones and rejects it unless isValid passes.
 * toJson writes the same five keys, leaving out null urls and empty maps. Both directions share
 * the key constants, and every failure reaches callers as ConfigParserException.
 */
package sg.vallavio.config;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import sg.vallavio.adwizz.Duration;
import sg.vallavio.adwizz.DurationJsonMarshaller;
import sg.vallavio.adwizz.SkipConfiguration;
import sg.vallavio.adwizz.SkipConfigurationJsonMarshaller;
import sg.vallavio.adwizz.Zone;
import sg.vallavio.adwizz.ZoneJsonMarshaller;
import sg.vallavio.common.data.AdswizzZones;
import sg.vallavio.utils.json.JSONUtils;

public class AdswizzZonesJsonMarshaller extends JsonMarshaller<AdswizzZones> {
    /**
     * The same constants drive fromJson and toJson, so renaming one changes the wire format in
     * both directions at once.
     */
    private static final String FRAME_URL_KEY = "frame_url";
    private static final String XML_URL_KEY = "xml_url";
    private static final String ZONES_KEY = "zones";
    private static final String DURATIONS_KEY = "durations";
    private static final String ALLOW_SKIP_KEY = "allow_skip";
    /**
     * marshalls an instance of T from a String
     *
     * @param jsonString a string contain json representing an instance of T
     * @return the instance of T
     * @throws ConfigParserException if anything goes wrong
     */
    @Override
    public AdswizzZones fromJson(String jsonString) {
        Map<String, Zone> zonesMap = new HashMap<String, Zone>();
        Map<String, Duration> durationsMap = new HashMap<String, Duration>();
        Map<String, SkipConfiguration> skipConfigurationMap = new HashMap<String, SkipConfiguration>();
        String frameUrl;
        String xmlUrl;
        try {
            // Malformed text makes this constructor throw JSONException, which the catch below
            // wraps.
            JSONObject jsonObject = new JSONObject(jsonString);

            //extract zones from the string
            if (!jsonObject.isNull(FRAME_URL_KEY)) {
                // isNull is true both when the key is missing and when its value is JSON null, so
                // either case leaves the url as an empty string; a non-string value is turned into
                // its text form by optString.
                frameUrl = jsonObject.optString(FRAME_URL_KEY);
            } else {
                frameUrl = "";
            }

            // Same rule as frame_url: a missing or null xml_url becomes an empty string, never
            // null.
            if (!jsonObject.isNull(XML_URL_KEY)) {
                xmlUrl = jsonObject.optString(XML_URL_KEY);
            } else {
                xmlUrl = "";
            }

            // The key is only checked for presence; if its value, or an entry's, is not an object,
            // getJSONObject throws a JSONException, reported below as a ConfigParserException.
            if (jsonObject.has(ZONES_KEY)) {
                final JSONObject zonesJSONObject = jsonObject.getJSONObject(ZONES_KEY);
                Iterator it = zonesJSONObject.keys();
                while (it.hasNext()) {
                    String key = (String)it.next();
                    // Each entry is turned back into text because the per-entry marshallers only
                    // accept strings.
                    String zoneValue = zonesJSONObject.getJSONObject(key).toString();
                    ZoneJsonMarshaller zoneJsonMarshaller = new ZoneJsonMarshaller();
                    final Zone zone = zoneJsonMarshaller.fromJson(zoneValue);
                    // The JSON key becomes the map key, so zones are looked up by the names used
                    // in the config.
                    zonesMap.put(key, zone);
                }
            }

            // Same pattern as zones; a missing durations key leaves the map empty rather than
            // null.
            if (jsonObject.has(DURATIONS_KEY)) {
                final JSONObject durationsJSONObject = jsonObject.getJSONObject(DURATIONS_KEY);
                Iterator it = durationsJSONObject.keys();
                while (it.hasNext()) {
                    String key = (String)it.next();
                    String durationValue = durationsJSONObject.getJSONObject(key).toString();
                    DurationJsonMarshaller durationJsonMarshaller = new DurationJsonMarshaller();
                    final Duration duration = durationJsonMarshaller.fromJson(durationValue);
                    durationsMap.put(key, duration);
                }
            }

            // The allow_skip object feeds the skip configuration map, which toJson reads back
            // through getAllowSkipMap.
            if (jsonObject.has(ALLOW_SKIP_KEY)) {
                final JSONObject allowSkipJSONObject = jsonObject.getJSONObject(ALLOW_SKIP_KEY);
                Iterator it = allowSkipJSONObject.keys();
                while (it.hasNext()) {
                    String key = (String)it.next();
                    String skipConfigurationValue = allowSkipJSONObject.getJSONObject(key).toString();
                    SkipConfigurationJsonMarshaller skipConfigurationJsonMarshaller = new SkipConfigurationJsonMarshaller();
                    final SkipConfiguration skipConfiguration = skipConfigurationJsonMarshaller.fromJson(skipConfigurationValue);
                    skipConfigurationMap.put(key, skipConfiguration);
                }
            }

            // Arguments go in the order frame url, xml url, zones, durations, skip settings.
            AdswizzZones adswizzZones = new AdswizzZones(frameUrl, xmlUrl, zonesMap, durationsMap, skipConfigurationMap);

            // The validity rule lives in AdswizzZones; this ConfigParserException is not a
            // JSONException, so it leaves the method directly without passing through the catch
            // below.
            if (!adswizzZones.isValid()) {
                throw new ConfigParserException("invalid adzwizz ZONES_KEY");
            } else {
                return adswizzZones;
            }

        } catch (JSONException e) {
            // The stack trace is printed before the wrapped exception is thrown; callers only
            // ever see ConfigParserException.
            e.printStackTrace();
            // Wrapping keeps JSONException, a checked org.json error, out of callers' signatures.
            throw new ConfigParserException(e);
        }
    }

    /**
     * creates a json string for this object
     *
     * @param o the object to render as json
     * @return a json string representing this object
     */
    @Override
    public String toJson(AdswizzZones adswizzZones) {
        try {
            // Keys are added only when there is something to write, so the output can be as small
            // as an empty object.
            JSONObject jsonObject = new JSONObject();


            // A null url is left out, and fromJson reads a missing key back as an empty string, so
            // null does not round-trip as null.
            if (adswizzZones.getAfrBaseUrl() != null) {
                jsonObject.put(FRAME_URL_KEY, JSONUtils.toJSON(adswizzZones.getAfrBaseUrl()));
            }

            if (adswizzZones.getSplashAdsBaseUrl() != null) {
                jsonObject.put(XML_URL_KEY, JSONUtils.toJSON(adswizzZones.getSplashAdsBaseUrl()));
            }

            // An empty map is left out; fromJson treats a missing key as an empty map, so the
            // round trip still holds.
            if(!adswizzZones.getZonesMap().isEmpty()) {
                JSONObject zonesJSONObject = new JSONObject();
                final Map<String, Zone> zonesMap = adswizzZones.getZonesMap();
                for (Map.Entry<String, Zone> entry : zonesMap.entrySet()) {
                    final ZoneJsonMarshaller zoneJsonMarshaller = new ZoneJsonMarshaller();
                    // Re-parsing the entry marshaller's text nests the entry as a JSON object
                    // instead of a quoted string, which fromJson needs because it reads each entry
                    // with getJSONObject.
                    final JSONObject zoneJSONObject = new JSONObject(zoneJsonMarshaller.toJson(entry.getValue()));
                    zonesJSONObject.put(entry.getKey(), zoneJSONObject);
                }
                jsonObject.put(ZONES_KEY, zonesJSONObject);
            }

            if(!adswizzZones.getDurationsMap().isEmpty()) {
                JSONObject durationsJSONObject = new JSONObject();

                final Map<String, Duration> durationsMap = adswizzZones.getDurationsMap();
                for (Map.Entry<String, Duration> entry : durationsMap.entrySet()) {
                    final DurationJsonMarshaller durationJsonMarshaller = new DurationJsonMarshaller();
                    // Durations are nested as objects the same way, for the same reason.
                    final JSONObject durationJSONObject = new JSONObject(durationJsonMarshaller.toJson(entry.getValue()));
                    durationsJSONObject.put(entry.getKey(), durationJSONObject);
                }
                jsonObject.put(DURATIONS_KEY, durationsJSONObject);
            }

            if(!adswizzZones.getAllowSkipMap().isEmpty()) {
                JSONObject skipConfigurationJSONObject = new JSONObject();

                final Map<String, SkipConfiguration> skipConfigurationMap = adswizzZones.getAllowSkipMap();
                for (Map.Entry<String, SkipConfiguration> entry : skipConfigurationMap.entrySet()) {
                    final SkipConfigurationJsonMarshaller skipConfigurationJsonMarshaller = new SkipConfigurationJsonMarshaller();
                    // Skip settings are written under allow_skip, the key fromJson reads them
                    // from.
                    final JSONObject skipConfigurationEntryJSONObject = new JSONObject(skipConfigurationJsonMarshaller.toJson(entry.getValue()));
                    skipConfigurationJSONObject.put(entry.getKey(), skipConfigurationEntryJSONObject);
                }
                jsonObject.put(ALLOW_SKIP_KEY, skipConfigurationJSONObject);
            }
            return jsonObject.toString();
        } catch (JSONException e) {
            // Unlike fromJson, no stack trace is printed here before wrapping.
            throw new ConfigParserException(e);
        }
    }


}
