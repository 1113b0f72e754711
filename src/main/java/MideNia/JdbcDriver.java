package MideNia;

import java.sql.Connection;
import java.sql.Driver;
import java.sql.SQLException;
import java.util.Map;
import java.util.Properties;

/**
 * A JDBC driver that opens a dialect's connection.
 */
public class JdbcDriver {

	protected final Driver driver;

	public JdbcDriver(Driver driver) {
		this.driver = driver;
	}

	/** The driver of the class; the class lookup's error when there is no such class. */
	public static JdbcDriver forClassName(String className) throws ReflectiveOperationException {
		// Needs a no-argument constructor it can call; a class that is not a Driver fails the cast
		// with ClassCastException.
		return new JdbcDriver((Driver) Class.forName(className).getDeclaredConstructor().newInstance());
	}

	public Connection connect(String url, Map<String, String> properties) throws SQLException {
		Properties p = new Properties();
		// Properties rejects null keys and values, so a null entry in the map throws
		// NullPointerException.
		p.putAll(properties);
		// By the JDBC contract a driver returns null for a URL it does not accept.
		return driver.connect(url, p);
	}
}
