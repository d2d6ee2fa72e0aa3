package sg.vallavio.config;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;

import java.lang.reflect.Type;

import org.joda.time.LocalTime;

/**
 * Deserializer for JodaTime LocalTime
 * <pre>
 * GsonBuilder builder = new GsonBuilder();
 * builder.registerTypeAdapter(LocalTime.class,new LocalTimeDeserializer);
 * gson = builder.create()
 * </pre>
 * <p/>
 */

public class LocalTimeDeserializer implements JsonDeserializer<LocalTime> {
    /**
     * Builds LocalTime from the primitive's string; objects, arrays and nulls throw before the constructor
     * is reached.
     */
    @Override
    public LocalTime deserialize(JsonElement element, Type type,
                                      JsonDeserializationContext context) {

        return new LocalTime(element.getAsJsonPrimitive().getAsString());
    }


}
