/*
 * Converts Java values into forms org.json can hold, recursing through arrays, maps and
 * collections so that nested elements get the same treatment, while other unmatched values pass
 * through unchanged.
 */
package sg.vallavio.utils.json;

import java.util.Collection;
import java.util.Date;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import sg.vallavio.utils.DateUtils;

/**
 * Various JSON util related stuff
 */
public abstract class JSONUtils {

    public static Object toJSON(Object object) {
        if (object == null) {
            // Null input yields an empty string, not a null result.
            object = "";
        }
        else try {
            if (object instanceof IJSONifyableObject)
                object = ((IJSONifyableObject) object).toJSON();
            else if (object instanceof Boolean)
                object = ((Boolean) object) ? 1 : 0;
            else if (object instanceof Date)
                object = DateUtils.MakeSQLTime((Date) object);
            else if (object.getClass().isArray()) {
                JSONArray r = new JSONArray();
                // The cast succeeds only for arrays of references; an int[] throws here and is
                // returned unchanged through the catch.
                for (Object o : (Object[]) object)
                    r.put(toJSON(o));
                object = r;
            }
            else if (object instanceof Map) {
                JSONObject r = new JSONObject();
                for (Object key : ((Map) object).keySet()) 
                    r.put(key.toString(), toJSON(((Map) object).get(key)));
                object = r;
            }
            else if (object instanceof Collection) {
                JSONArray r = new JSONArray();
                for (Object o : ((Collection) object))
                    r.put(toJSON(o));
                object = r;
            }
            else if (object.getClass().isEnum())
                object = object.toString();
        }
        catch (Exception e) { }
        return object;
    }

}
