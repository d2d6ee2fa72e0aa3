package sg.vallavio.contentproviders;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.util.Map;

import sg.vallavio.DomainMapper;
import sg.vallavio.config.JsonMarshaller;

/**
 * Writes and reads the JSON rows of one content provider table, keyed by id, through the type's
 * marshaller.
 */
public class ContentProviderHelper<T> {
    /**
     * Bound with the id as its argument, so the id never becomes part of the SQL text.
     */
    private static final String SELECT_BY_ID = RadioactiveContentProvider.ID_COLUMN + " = ?";

    private final ContentResolver contentResolver;
    private final Uri uri;
    private final JsonMarshaller<T> marshaller;
    private final DomainMapper domainMapper;

    public ContentProviderHelper(ContentResolver contentResolver, Uri uri, JsonMarshaller<T> marshaller) {
        this(contentResolver, uri, marshaller, null);
    }

    /**
     * @param domainMapper when not null, every string in a stored value's JSON goes through it, so
     *                     URLs are stored with their hosts mapped
     */
    public ContentProviderHelper(ContentResolver contentResolver, Uri uri, JsonMarshaller<T> marshaller,
                                 DomainMapper domainMapper) {
        this.contentResolver = contentResolver;
        this.uri = uri;
        this.marshaller = marshaller;
        this.domainMapper = domainMapper;
    }

    /**
     * Stores the value under the id, replacing what was stored there; observers of the table are
     * notified.
     */
    public void store(String id, T value) {
        String json = marshaller.toJson(value);
        if (domainMapper != null) {
            // Re-parses the marshalled JSON so only its string values are mapped; the result is
            // written back as compact JSON.
            json = mapDomains(JsonParser.parseString(json)).toString();
        }

        ContentValues values = new ContentValues();
        values.put(RadioactiveContentProvider.ID_COLUMN, id);
        values.put(RadioactiveContentProvider.JSON_COLUMN, json);
        // The provider's insert replaces any row with this id.
        contentResolver.insert(uri, values);
    }

    /**
     * @return the value stored under the id, or null when nothing is stored there
     */
    public T get(String id) {
        // Only the JSON column is asked for, so column 0 below is that column.
        Cursor cursor = contentResolver.query(uri, new String[]{RadioactiveContentProvider.JSON_COLUMN},
                SELECT_BY_ID, new String[]{id}, null);
        try {
            // With the id as primary key there is at most one row; no row gives null. The JSON is
            // read back as it was stored, with mapped hosts included.
            return cursor.moveToFirst() ? marshaller.fromJson(cursor.getString(0)) : null;
        } finally {
            cursor.close();
        }
    }

    /**
     * Maps each string of the JSON tree on its own, as DomainMapper expects one URL at a time.
     */
    private JsonElement mapDomains(JsonElement element) {
        // Object keys are kept as they are; only the values are walked.
        if (element.isJsonObject()) {
            JsonObject mapped = new JsonObject();
            for (Map.Entry<String, JsonElement> entry : element.getAsJsonObject().entrySet()) {
                mapped.add(entry.getKey(), mapDomains(entry.getValue()));
            }
            return mapped;
        } else if (element.isJsonArray()) {
            JsonArray mapped = new JsonArray();
            for (JsonElement item : element.getAsJsonArray()) {
                mapped.add(mapDomains(item));
            }
            return mapped;
        } else if (element.isJsonPrimitive() && element.getAsJsonPrimitive().isString()) {
            return new JsonPrimitive(domainMapper.mapURLDomains(element.getAsString()));
        }
        // Numbers, booleans and JSON null are returned unchanged.
        return element;
    }
}
