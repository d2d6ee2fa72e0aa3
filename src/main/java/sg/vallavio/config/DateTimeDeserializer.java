package sg.vallavio.config;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;

import org.joda.time.DateTime;

/**
 * Deserializer for JodaTime DateTime
 * <pre>
 * GsonBuilder builder = new GsonBuilder();
 * builder.registerTypeAdapter(DateTime.class,new DateTimeDeserializer);
 * gson = builder.create()
 * </pre>
 * <p/>
 */

public class DateTimeDeserializer implements JsonDeserializer<DateTime> {
    /**
     * Builds DateTime from the element's string form, so a non-primitive element throws
     * IllegalStateException, which is not caught here.
     */
    @Override
    public DateTime deserialize(JsonElement element, Type type,
                                    JsonDeserializationContext context) {

        try {
            return new DateTime(element.getAsJsonPrimitive()
                    .getAsString());
        } catch (JsonParseException e) {
            // Rewraps the parse failure in a new JsonParseException, so callers see the original
            // as its cause.
            throw new JsonParseException(e);
        }
    }


}
