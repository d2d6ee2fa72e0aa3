/*
 * Turns JSON arrays of programmes into a List of Programme and back. The Gson it uses is built
 * once in the constructor, with LocalTime converters and underscore field naming.
 */
package sg.vallavio.config;

import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;

import org.joda.time.LocalTime;

import sg.vallavio.config.programmes.Programme;

public class ProgrammeJsonMarshaller extends GsonListJsonMarshaller<Programme>
{

    private Type programmeListType = new TypeToken<List<Programme>>()
    {
    }.getType();

    public ProgrammeJsonMarshaller()
    {
        super(getGson());
    }

    private static Gson getGson()
    {

        GsonBuilder builder = new GsonBuilder();
        // Both adapters are registered for LocalTime so programme times survive a round trip.
        builder.registerTypeAdapter(LocalTime.class, new LocalTimeSerializer());
        builder.registerTypeAdapter(LocalTime.class, new LocalTimeDeserializer());
        // Maps camel-case field names to lower case with underscores, so a field named startTime
        // is read from and written to the key start_time.
        builder.setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES);

        return builder.create();
    }

    @Override
    public Type getType()
    {
        return programmeListType;
    }
}
