/*
 * Reads map entries cast to String or to a list of strings; a missing key gives null.
 */
package org.util;

import java.util.List;
import java.util.Map;

public class MapValues {
	public static String getString(Map<String, Object> map, String key) {
		return (String) map.get(key);
	}
	
	@SuppressWarnings("unchecked")
	public static List<String> getStringList(Map<String, Object> map, String key) {
		return (List<String>) map.get(key);
	}
}
