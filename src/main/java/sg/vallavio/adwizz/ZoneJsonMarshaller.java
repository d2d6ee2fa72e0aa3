/*
 * Converts a Zone to and from JSON keyed img_300x250, img_800x600, audio, text and video. Reading
 * uses optInt, so a missing key becomes 0; writing leaves out every field equal to 0. These two
 * rules make round trips agree: a Zone with only img_300x250 = 5 writes {"img_300x250":5}, which
 * reads back as the same Zone. JSON errors are rethrown wrapped in ConfigParserException.
 */
package sg.vallavio.adwizz;

import org.json.JSONException;
import org.json.JSONObject;

import sg.vallavio.config.ConfigParserException;
import sg.vallavio.config.JsonMarshaller;

public class ZoneJsonMarshaller extends JsonMarshaller<Zone> {

    private static final String IMAGE_300X250_KEY = "img_300x250";
    private static final String IMAGE_800X600_KEY = "img_800x600";
    private static final String AUDIO_KEY = "audio";
    private static final String TEXT_KEY = "text";
    private static final String VIDEO_KEY = "video";

    @Override
    public Zone fromJson(String json) {
        try {
            JSONObject jsonObject = new JSONObject(json);

            // A missing, null or non-numeric key gives 0, the same value the Zone fields default
            // to.
            int img300x250 = jsonObject.optInt(IMAGE_300X250_KEY);
            int img800x600 = jsonObject.optInt(IMAGE_800X600_KEY);
            int audio = jsonObject.optInt(AUDIO_KEY);
            int text = jsonObject.optInt(TEXT_KEY);
            int video = jsonObject.optInt(VIDEO_KEY);

            return new Zone(img300x250, img800x600, audio, text, video);
        }
        catch (JSONException e) {
            throw new ConfigParserException(e);
        }
    }

    @Override
    public String toJson(Zone zone) {
        try {
            JSONObject jsonObject = new JSONObject();

            // Zeros are omitted because fromJson already maps a missing key back to 0, so nothing
            // is lost.
            if (zone.get300x250ImgZone() != 0) {
                jsonObject.put(IMAGE_300X250_KEY, zone.get300x250ImgZone());
            }
            if (zone.get800x600ImgZone() != 0) {
                jsonObject.put(IMAGE_800X600_KEY, zone.get800x600ImgZone());
            }
            if (zone.getAudioZone() != 0) {
                jsonObject.put(AUDIO_KEY, zone.getAudioZone());
            }
            if (zone.getTextZone() != 0) {
                jsonObject.put(TEXT_KEY, zone.getTextZone());
            }
            if (zone.getVideoZone() != 0) {
                jsonObject.put(VIDEO_KEY, zone.getVideoZone());
            }

            return jsonObject.toString();
        }
        catch (JSONException e) {
            throw new ConfigParserException(e);
        }
    }
}
