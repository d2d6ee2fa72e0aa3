/*
 * Reads a JSON element into an android Uri with Uri.parse, the reverse of UriSerializer. The
 * element must be one that getAsString accepts.
 */
package sg.vallavio.config;

import android.net.Uri;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;

import java.lang.reflect.Type;

public class UriDeserializer implements JsonDeserializer<Uri>
{

    @Override
    public Uri deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context)
    {
        return Uri.parse(json.getAsString());
    }
}
