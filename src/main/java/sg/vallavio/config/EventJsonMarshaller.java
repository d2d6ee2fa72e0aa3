package sg.vallavio.config;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;

import org.joda.time.LocalDateTime;

import sg.vallavio.config.events.Event;

/**
 * Events need Gson adapters for LocalDateTime, so this passes a custom Gson to the base class instead of the
 * default one.
 */
public class EventJsonMarshaller extends GsonListJsonMarshaller<Event> {
    private Type eventListType;

    public EventJsonMarshaller() {
        super(getGson());
        this.eventListType = new TypeToken<List<Event>>() {
        }.getType();
    }


    private static Gson getGson() {
        final GsonBuilder gsonBuilder = new GsonBuilder();

        // Both adapters are registered for LocalDateTime so serialization and parsing use the same string
        // form.
        gsonBuilder.registerTypeAdapter(LocalDateTime.class, new LocalDateTimeSerializer());
        gsonBuilder.registerTypeAdapter(LocalDateTime.class, new LocalDateTimeDeserializer());

        return gsonBuilder.create();
    }


    @Override
    public Type getType() {
        return eventListType;
    }
}
