package sg.vallavio.config;

import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;

import org.joda.time.LocalDate;

/**
 * Serializer for JodaTime LocalDate
 * <pre>
 * GsonBuilder builder = new GsonBuilder();
 * builder.registerTypeAdapter(LocalDate.class, new LocalDateSerializer);
 * gson = builder.create();
 * </pre>
 * <p/>
 */

public class LocalDateSerializer implements JsonSerializer<LocalDate> {
    /**
     * Writes LocalDate as its toString text, which LocalDateDeserializer reads back; a null src throws.
     */
    @Override
    public JsonElement serialize(LocalDate src, Type type,
                                 JsonSerializationContext context) {
        return new JsonPrimitive(src.toString());
    }
}
