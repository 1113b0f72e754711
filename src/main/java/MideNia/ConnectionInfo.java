package MideNia;

/**
 * The properties of a connection, by name.
 */
public interface ConnectionInfo {

	String getProperty(String name);
}
