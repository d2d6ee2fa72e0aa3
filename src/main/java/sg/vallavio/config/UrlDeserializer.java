/*
 * Reads a JSON string primitive into a java.net.URL and yields null instead of failing when the
 * text is not a well-formed URL.
 */
package sg.vallavio.config;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;

import java.lang.reflect.Type;
import java.net.MalformedURLException;
import java.net.URL;

public class UrlDeserializer implements JsonDeserializer<URL>
{

    @Override
    public URL deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context)
    {
        URL url = null;

        try
        {
            // A non-primitive element, such as an object or array, makes getAsJsonPrimitive throw
            // rather than return null.
            url = new URL(json.getAsJsonPrimitive().getAsString());
        } catch (MalformedURLException e)
        {
            // a malformed URL deserializes to null
        }

        return url;
    }
}
