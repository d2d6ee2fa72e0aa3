/*
 * Parses a JSON array of objects into a list of LastModifiedEpochData, keeping entries that carry
 * last_modified_epoch_millis, and writes such a list back with Gson.
 */
package sg.vallavio.config;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

public class LastModifiedEpochDataJsonMarshaller extends JsonMarshaller<List<LastModifiedEpochData>> {
    private Gson gson;

    public LastModifiedEpochDataJsonMarshaller() {
        this.gson = new GsonBuilder().serializeSpecialFloatingPointValues().create();
    }

    @Override
    public List<LastModifiedEpochData> fromJson(String jsonString) {
        if(jsonString == null) {
            throw new ConfigParserException("json cannot from null");
        }


        List<LastModifiedEpochData> lastModifiedEpochDataList = new ArrayList<LastModifiedEpochData>();
        try {
            // An empty string makes Gson return null, and the size call below then throws, which
            // the catch turns into ConfigParserException.
            JsonArray jsonArray = gson.fromJson(jsonString, JsonArray.class);

            if (jsonArray.size() > 0) {
                for (int i = 0; i < jsonArray.size(); i++) {
                    // A non-object element throws here and fails the whole parse rather than being
                    // skipped.
                    final JsonObject entryJsonObject = jsonArray.get(i).getAsJsonObject();
                    // Entries lacking the key are skipped silently, and no isValid check runs, so
                    // negative timestamps are kept.
                    if (entryJsonObject.has("last_modified_epoch_millis")) {
                        // A value that is not a number throws from getAsLong, and the catch below
                        // wraps it.
                        lastModifiedEpochDataList.add(new LastModifiedEpochData(entryJsonObject.get("last_modified_epoch_millis").getAsLong()));
                    }
                }
            }
        } catch (Exception e) {
            throw new ConfigParserException(e);
        }
        return lastModifiedEpochDataList;
    }

    @Override
    public String toJson(List<LastModifiedEpochData> o) {
        if(o == null) {
            throw new ConfigParserException("cannot make json from null list");
        }
        // Gson writes the field name last_modified_epoch_millis, the same key fromJson reads back.
        return gson.toJson(o);
    }
}
