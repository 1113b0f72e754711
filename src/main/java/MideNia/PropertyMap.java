package MideNia;

import java.util.Hashtable;

/**
 * The "name=value;name=value" pairs of a connection string; names ignore case.
 */
public class PropertyMap {

	protected Hashtable values = new Hashtable();

	public PropertyMap(String text) {
		for (String part : StringUtils.split(text, ";")) {
			int i = part.indexOf('=');
			// Only parts with a non-empty name before the first '=' count; the value keeps any
			// later '='. A repeated name keeps its last value.
			if (i > 0)
				values.put(StringUtils.toLowerCase(part.substring(0, i).trim()), part.substring(i + 1).trim());
		}
	}

	/** The value, or null when the name is absent. */
	public String get(String name) {
		return (String) values.get(StringUtils.toLowerCase(name));
	}
}
