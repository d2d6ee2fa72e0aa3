package sg.vallavio.config;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;

import org.joda.time.LocalDate;

import sg.vallavio.audio.PlayQueue;

public class PlayQueueJsonMarshaller extends JsonMarshaller<PlayQueue> {
    private Gson gson;

    public PlayQueueJsonMarshaller() {
        final GsonBuilder gsonBuilder = new GsonBuilder();
        // Both adapters are registered for LocalDate so play queue dates serialize and parse in the same
        // string form.
        gsonBuilder.registerTypeAdapter(LocalDate.class, new LocalDateSerializer());
        gsonBuilder.registerTypeAdapter(LocalDate.class, new LocalDateDeserializer());
        // This allows NaN and infinite doubles in the output, which plain Gson would reject.
        this.gson = gsonBuilder.serializeSpecialFloatingPointValues().create();
    }

    @Override
    public PlayQueue fromJson(String jsonString) {
        if(jsonString == null) {
            throw new ConfigParserException("json cannot from null");
        }

        try {
            PlayQueue playQueue = gson.fromJson(jsonString, PlayQueue.class);
            // Empty input makes Gson return null, which is rejected as invalid too.
            if (playQueue != null && playQueue.isValid()) {
                return playQueue;
            } else {
                throw new ConfigParserException("PlayQueue is invalid");
            }
        } catch (JsonSyntaxException e) {
            throw new ConfigParserException(e);
        }
    }

    @Override
    public String toJson(PlayQueue o) {
        if(o == null) {
            throw new ConfigParserException("PlayQueue cannot be null");
        }

        return gson.toJson(o);
    }
}
