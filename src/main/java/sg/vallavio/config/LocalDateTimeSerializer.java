package sg.vallavio.config;

import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;

import org.joda.time.LocalDateTime;

/**
 * Serializer for JodaTime LocalDateTime
 * <pre>
 * GsonBuilder builder = new GsonBuilder();
 * builder.registerTypeAdapter(LocalDateTime.class, new LocalDateTimeSerializer);
 * gson = builder.create();
 * </pre>
 * <p/>
 */

public class LocalDateTimeSerializer implements JsonSerializer<LocalDateTime> {
    /**
     * Writes LocalDateTime as its toString text so that LocalDateTimeDeserializer can read it back; a null src
     * throws.
     */
    @Override
    public JsonElement serialize(LocalDateTime src, Type type,
                                 JsonSerializationContext context) {
        return new JsonPrimitive(src.toString());
    }
}
