package sg.vallavio.config;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;

import java.lang.reflect.Type;

import org.joda.time.LocalDateTime;

/**
 * Deserializer for JodaTime LocalDateTime
 * <pre>
 * GsonBuilder builder = new GsonBuilder();
 * builder.registerTypeAdapter(LocalDateTime.class,new LocalDateTimeDeserializer);
 * gson = builder.create()
 * </pre>
 * <p/>
 */

public class LocalDateTimeDeserializer implements JsonDeserializer<LocalDateTime> {
    /**
     * Reads LocalDateTime from the element's string, so it pairs with LocalDateTimeSerializer; a non-primitive
     * element throws IllegalStateException.
     */
    @Override
    public LocalDateTime deserialize(JsonElement element, Type type,
                                      JsonDeserializationContext context) {
        return new LocalDateTime(element.getAsJsonPrimitive()
                .getAsString());
    }


}
