/*
 * Parses "key|value" strings into a map and converts a string map into a Uri-to-Uri map.
 */
package sg.vallavio.utils;

import android.net.Uri;

import java.util.HashMap;
import java.util.Map;

public class StringArrayMapperUtils {
    private static final String DELIMITER = "\\|";

    public Map<String, String> convertToHashMap(String[] stringsArray) {
        Map<String, String> map = new HashMap<String, String>();
        for (String entry : stringsArray) {
            // An empty entry stops parsing: any later entries are ignored rather than rejected.
            if (entry.isEmpty()) {
                break;
            }
            if (!entry.contains("|")) {
                throw new IllegalArgumentException("Input must contain | as delimiter");
            }
            // split takes a regex, so DELIMITER escapes the pipe. Only the first two parts are
            // kept, so "a|b|c" maps a to b, while "a|" splits into one part and throws.
            String[] splitEntry = entry.split(DELIMITER);
            if (splitEntry.length > 1) {
                map.put(splitEntry[0], splitEntry[1]);
            } else {
                throw new IllegalArgumentException("Unrecognized Format : " + entry);
            }
        }
        return map;
    }

    public Map<Uri, Uri> convertStringMapToUris(Map<String, String> stringMap) {
        Map<Uri, Uri> uriMap = new HashMap<Uri, Uri>();

        for(Map.Entry<String, String> mapEntry:stringMap.entrySet()) {
            // Each key and value is parsed separately, and a later entry replaces an earlier one
            // with an equal parsed key.
            uriMap.put(Uri.parse(mapEntry.getKey()), Uri.parse(mapEntry.getValue()));
        }
        return uriMap;
    }
}
