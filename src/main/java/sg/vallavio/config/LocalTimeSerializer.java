package sg.vallavio.config;

import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;

import org.joda.time.LocalTime;

/**
 * Serializer for JodaTime LocalTime
 * <pre>
 * GsonBuilder builder = new GsonBuilder();
 * builder.registerTypeAdapter(LocalTime.class, new LocalTimeSerializer);
 * gson = builder.create();
 * </pre>
 * <p/>
 */

public class LocalTimeSerializer implements JsonSerializer<LocalTime> {
    /**
     * Writes LocalTime as its toString text, the form LocalTimeDeserializer parses; a null src throws.
     */
    @Override
    public JsonElement serialize(LocalTime src, Type type,
                                 JsonSerializationContext context) {
        return new JsonPrimitive(src.toString());
    }
}
