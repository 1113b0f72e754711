package MideNia;

import java.util.Map;

/**
 * Map helpers.
 */
public class MapUtils {

	/** The value under the key, null for a null map. */
	public static Object get(Map map, String key) {
		// A missing key and a null map both give null.
		return map == null ? null : map.get(key);
	}
}
