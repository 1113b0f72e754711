package MideNia;

/**
 * One setting of a connection's configuration text: "Name" reads it, "Name=Value" sets it.
 */
public class ConfigProperty {

	protected String name;
	protected String value;

	public ConfigProperty(String text) {
		int eq = text.indexOf('=');
		// Only the name is trimmed: " a = b" gives the name "a" and the value " b".
		name = (eq < 0 ? text : text.substring(0, eq)).trim();
		// "a=" gives an empty value, which differs from "a" with no "=" (null, a read).
		value = eq < 0 ? null : text.substring(eq + 1);
	}

	public String getName() {
		return name;
	}

	public String getValue() {
		return value;
	}

	/** True when this is the named setting (ignoring case). */
	public boolean has(String name) {
		return this.name.equalsIgnoreCase(name);
	}

	/** True when no value is given: the setting is read. */
	public boolean isEmpty() {
		return value == null;
	}
}
