/*
 * Reads and writes playout history lists as JSON with a Gson built here, which has converters for
 * LocalDateTime in both directions and a URL reader. getType hands the base class the List of
 * PlayoutHistoryItem type.
 */
package sg.vallavio.config;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.net.URL;
import java.util.List;

import org.joda.time.LocalDateTime;

public class PlayoutHistoryMarshaller extends GsonListJsonMarshaller<PlayoutHistoryItem> {

    /**
     * Built once per marshaller and returned on every getType call.
     */
    private Type playoutHistoryType = new TypeToken<List<PlayoutHistoryItem>>()
    {
    }.getType();

    public PlayoutHistoryMarshaller() {
        super(getGson());
    }

    private static Gson getGson()
    {
        GsonBuilder builder = new GsonBuilder();

        // Gson keeps the serializer and the deserializer as separate adapters, so both
        // registrations for LocalDateTime apply.
        builder.registerTypeAdapter(LocalDateTime.class, new LocalDateTimeSerializer());
        builder.registerTypeAdapter(LocalDateTime.class, new LocalDateTimeDeserializer());
        // Only a deserializer is registered for URL, so writing a URL uses whatever adapter Gson
        // would otherwise pick.
        builder.registerTypeAdapter(URL.class, new UrlDeserializer());

        return builder.create();
    }

    @Override
    public Type getType() {
        return playoutHistoryType;
    }
}
