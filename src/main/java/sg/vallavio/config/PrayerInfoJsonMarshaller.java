/*
 * Converts lists of PrayerInfo to and from JSON through a Gson configured in buildGson. buildGson
 * is static because it runs inside the super call, before this instance is initialised, and the
 * base class receives the Gson at construction.
 */
package sg.vallavio.config;

import android.net.Uri;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;

import org.joda.time.DateTime;

import sg.vallavio.config.calltoprayer.PrayerInfo;

/**
 * Uri and DateTime have no usable reflective mapping, so both directions are registered explicitly for
 * each.
 */
public class PrayerInfoJsonMarshaller extends GsonListJsonMarshaller<PrayerInfo>
{
    /**
     * Computed once per instance, so getType returns this same Type object every time.
     */
    private Type prayerInfoListType = new TypeToken<List<PrayerInfo>>()
    {
    }.getType();

    public PrayerInfoJsonMarshaller()
    {
        super(buildGson());
    }

    private static Gson buildGson()
    {
        GsonBuilder builder = new GsonBuilder();

        // Uri is written with toString and read back with Uri.parse, so its string form
        // round-trips.
        builder.registerTypeAdapter(Uri.class, new UriSerializer());
        builder.registerTypeAdapter(Uri.class, new UriDeserializer());
        builder.registerTypeAdapter(DateTime.class, new DateTimeSerializer());
        builder.registerTypeAdapter(DateTime.class, new DateTimeDeserializer());

        return builder.create();
    }

    @Override
    public Type getType()
    {
        return prayerInfoListType;
    }
}
