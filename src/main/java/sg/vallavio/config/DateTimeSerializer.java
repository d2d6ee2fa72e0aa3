package sg.vallavio.config;

import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;

import org.joda.time.DateTime;

/**
 * Serializer for JodaTime DateTime
 * <pre>
 * GsonBuilder builder = new GsonBuilder();
 * builder.registerTypeAdapter(DateTime.class, new DateTimeSerializer);
 * gson = builder.create();
 * </pre>
 * <p/>
 */

public class DateTimeSerializer implements JsonSerializer<DateTime> {
    /**
     * Writes the value's toString form; a null src throws, since no null check is made.
     */
    @Override
    public JsonElement serialize(DateTime src, Type type,
                                 JsonSerializationContext context) {
        return new JsonPrimitive(src.toString());
    }
}
