package sg.vallavio.config;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import sg.vallavio.config.contests.ContestFeed;

/**
 * At present this is just a wrapper around ContestFeeds JSON serialized by GSON.
 */
public class ContestFeedJsonMarshaller extends JsonMarshaller<ContestFeed> {
    private Gson gson;

    public ContestFeedJsonMarshaller() {
        this.gson = new Gson();
    }

    @Override
    public ContestFeed fromJson(String jsonString) {
        // Null is rejected up front because Gson returns null for null input and isValid would
        // then throw.
        if (jsonString == null) {
            throw new ConfigParserException("Invalid json");
        }

        try {
            final ContestFeed contestFeed = gson.fromJson(jsonString, ContestFeed.class);
            // Gson returns null for empty input, which is rejected as invalid too.
            if (contestFeed != null && contestFeed.isValid()) {
                return contestFeed;
            } else {
                throw new ConfigParserException("contestFeeds is invalid");
            }
        } catch (JsonSyntaxException e) {
            throw new ConfigParserException(e);
        }
    }

    @Override
    public String toJson(ContestFeed o) {
        if (o == null) {
            throw new ConfigParserException("null json");
        }

        return gson.toJson(o);
    }
}
