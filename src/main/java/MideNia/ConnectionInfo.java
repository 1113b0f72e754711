package MideNia;

/**
 * The settings of a connection by name: "URL", "Driver", "User", "Password" and those of its driver.
 */
public interface ConnectionInfo {

	/**
	 * The value of the named setting of this connection.
	 */
	String getProperty(String name);
}
