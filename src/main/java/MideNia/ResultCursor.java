package MideNia;

import java.sql.PreparedStatement;
import java.sql.SQLException;

/**
 * A prepared statement of a connection; closing it closes the statement.
 */
public class ResultCursor {

	protected final PreparedStatement statement;

	public ResultCursor(PreparedStatement statement) {
		this.statement = statement;
	}

	public void close() throws SQLException {
		// Closes only the statement; under JDBC the connection stays open.
		statement.close();
	}
}
