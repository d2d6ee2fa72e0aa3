package sg.vallavio.config;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;

import java.lang.reflect.Type;

import org.joda.time.LocalDate;

/**
 * Deserializer for JodaTime LocalDate
 * <pre>
 * GsonBuilder builder = new GsonBuilder();
 * builder.registerTypeAdapter(LocalDate.class,new LocalDateDeserializer);
 * gson = builder.create()
 * </pre>
 * <p/>
 */

public class LocalDateDeserializer implements JsonDeserializer<LocalDate> {
    /**
     * The element must be a JSON primitive; its string is passed straight to the LocalDate constructor,
     * with no error handling here.
     */
    @Override
    public LocalDate deserialize(JsonElement element, Type type,
                                  JsonDeserializationContext context) {
        return new LocalDate(element.getAsJsonPrimitive().getAsString());
    }
}
