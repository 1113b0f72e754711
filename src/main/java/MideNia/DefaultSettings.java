package MideNia;

/**
 * Settings that a connection string leaves out, read from the JVM's system properties.
 */
public class DefaultSettings {

	public static String get(String name) {
		// Null when the property is not set.
		return System.getProperty(name);
	}
}
