/*
 * Converts a Duration to and from a JSON object with the keys img_300x250 and img_800x600. Any
 * JSONException is rethrown wrapped in ConfigParserException.
 */
package sg.vallavio.adwizz;

import org.json.JSONException;
import org.json.JSONObject;

import sg.vallavio.config.ConfigParserException;
import sg.vallavio.config.JsonMarshaller;

public class DurationJsonMarshaller extends JsonMarshaller<Duration> {

    private static final String IMAGE_300X250_KEY = "img_300x250";
    private static final String IMAGE_800X600_KEY = "img_800x600";

    @Override
    public Duration fromJson(String json) {

        try {
            JSONObject jsonObject = new JSONObject(json);

            // optInt returns 0 for a missing or non-numeric key, so partial JSON still yields a
            // Duration with zeros for the gaps.
            int img300x250 = jsonObject.optInt(IMAGE_300X250_KEY);
            int img800x600 = jsonObject.optInt(IMAGE_800X600_KEY);

            return new Duration(img300x250, img800x600);
        }
        catch (JSONException e) {
            throw new ConfigParserException(e);
        }
    }

    @Override
    public String toJson(Duration duration) {
        try {
            JSONObject jsonObject = new JSONObject();

            // Both keys are always written, even when 0, unlike ZoneJsonMarshaller, which omits
            // zeros.
            jsonObject.put(IMAGE_300X250_KEY, duration.get300x250ImgDuration());
            jsonObject.put(IMAGE_800X600_KEY, duration.get800x600ImgDuration());

            return jsonObject.toString();
        }
        catch (JSONException e) {
            throw new ConfigParserException(e);
        }
    }
}
