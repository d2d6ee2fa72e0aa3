/*
 * Rewrites URL strings by swapping hosts according to a map of source Uri to target Uri. The
 * constructor rejects a null map and any entry whose key or value has no host. mapURLDomains
 * applies each matching mapping in turn, and each one sees the result of the previous rewrite.
 */
package sg.vallavio;

import android.net.Uri;

import java.util.Map;

public class DomainMapper {

    /*
     * Maps hosts found in URLs to replacement hosts.
     */
    private Map<Uri, Uri> urlDomainMappings;

    public DomainMapper(Map<Uri, Uri> newDomainMappings) {
        if (newDomainMappings == null) {
            throw new IllegalArgumentException("cannot init DomainMapper with null");
        }
        for (Map.Entry<Uri, Uri> mapping : newDomainMappings.entrySet()) {
            if (mapping.getKey().getHost() == null || mapping.getValue().getHost() == null) {
                throw new IllegalArgumentException("unacceptable Domain Mapping " + newDomainMappings.toString());
            }
        }
        urlDomainMappings = newDomainMappings;
    }

    public String mapURLDomains(String urlString) {
        String result = null;
        if (urlString == null || urlString.isEmpty()) {
            return urlString;
        }
        for (Map.Entry<Uri, Uri> mapping : urlDomainMappings.entrySet()) {
            if (urlString.contains(mapping.getKey().getHost()) &&
                    !urlString.contains(mapping.getValue().getHost())) {
                result = urlString.replace(mapping.getKey().getHost(), mapping.getValue().getHost());
                urlString = result;
            }
        }
        if (result == null) {
            result = urlString;
        }
        return result;
    }
}
