/*
 * Converts a SkipConfiguration to and from JSON with the single key wait_seconds. Malformed JSON
 * is rethrown as ConfigParserException.
 */
package sg.vallavio.adwizz;

import org.json.JSONException;
import org.json.JSONObject;

import sg.vallavio.config.ConfigParserException;
import sg.vallavio.config.JsonMarshaller;

public class SkipConfigurationJsonMarshaller extends JsonMarshaller<SkipConfiguration> {

    private static final String WAIT_SECONDS_KEY = "wait_seconds";

    @Override
    public SkipConfiguration fromJson(String json) {
        try {
            JSONObject jsonObject = new JSONObject(json);

            // optInt yields 0 for a missing key, so a parsed object never carries the
            // Integer.MIN_VALUE default of the no-arg constructor.
            int wait_seconds = jsonObject.optInt(WAIT_SECONDS_KEY);

            return new SkipConfiguration(wait_seconds);
        }
        catch (JSONException e) {
            throw new ConfigParserException(e);
        }
    }

    @Override
    public String toJson(SkipConfiguration skipConfiguration) {
        try {
            JSONObject jsonObject = new JSONObject();

            // Writes the value as is, so an unset object serializes its Integer.MIN_VALUE marker.
            jsonObject.put(WAIT_SECONDS_KEY, skipConfiguration.getWaitSeconds());

            return jsonObject.toString();
        }
        catch (JSONException e) {
            throw new ConfigParserException(e);
        }
    }
}
