package MideNia;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the remote NativeQuery table function of a BigQuery-style warehouse, for an in-memory
 * H2 database: register it with {@code CREATE ALIAS NativeQuery FOR 'MideNia.NativeQuery.run'}. It runs
 * the native statement on the database, writing {@code CREATE TABLE a LIKE b} as
 * {@code CREATE TABLE a AS SELECT * FROM b WITH NO DATA}, and returns the statement's rows, or its
 * update count in the column UPDATE_COUNT.
 */
public final class NativeQuery {

	private static final Pattern LIKE = Pattern.compile("(?is)CREATE\\s+TABLE\\s+(.+?)\\s+LIKE\\s+(.+)");

	private NativeQuery() {
	}

	public static ResultSet run(Connection connection, String sql) throws SQLException {
		Statement s = connection.createStatement();
		// H2 first asks for the columns only, over a connection of this URL
		if (connection.getMetaData().getURL().startsWith("jdbc:columnlist:"))
			return s.executeQuery("SELECT 0 AS UPDATE_COUNT WHERE FALSE");
		Matcher m = LIKE.matcher(sql.trim());
		// Other native SQL reaches H2 unchanged, so syntax that only the warehouse accepts fails
		// here.
		if (s.execute(m.matches() ? "CREATE TABLE " + m.group(1) + " AS SELECT * FROM " + m.group(2) + " WITH NO DATA" : sql))
			return s.getResultSet();
		return connection.createStatement().executeQuery("SELECT " + s.getUpdateCount() + " AS UPDATE_COUNT");
	}
}
