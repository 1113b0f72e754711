package MideNia;

import java.util.Hashtable;

/**
 * The connection of the API calls: the properties of its connection string (names ignore case) and
 * its temporary tables.
 */
public class ConnectionConfig extends ConnectionBase implements ConnectionInfo {

	protected PropertyMap properties;
	/** Temporary tables (ResultItem[]) by name. */
	public Hashtable tables = new Hashtable();

	public ConnectionConfig(String connectionString) {
		// A null connection string reads as an empty one, so the property map always exists.
		properties = new PropertyMap(connectionString == null ? "" : connectionString);
	}

	@Override
	public String getProperty(String name) {
		return properties.get(name);
	}

	/** The default of a property the connection string leaves out; none is known yet. */
	public static String defaultFor(String name) {
		return null;
	}

	public DataSource getSettings() {
		// The lambda reads the tables map at each call, so tables added later are found; a name
		// with no table gives null.
		return name -> (ResultItem[]) tables.get(name);
	}
}
