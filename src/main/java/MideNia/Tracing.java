package MideNia;

import java.sql.SQLException;

/**
 * Traces the start, end and failure of a query to its logger (none when null), and restores a
 * connection's auto-commit.
 */
public final class Tracing {

	private Tracing() {
	}

	public static void begin(ConnectionBase connection, boolean error, String tag, StatusLogger logger) {
		log(logger, error, tag, "begin");
	}

	public static void end(ConnectionBase connection, boolean error, String tag, StatusLogger logger) {
		log(logger, error, tag, "end");
	}

	public static void fail(ConnectionBase connection, boolean error, String tag, StatusLogger logger, Exception ex) {
		log(logger, error, tag, "failed: " + StringUtils.errorMessage(ex));
	}

	public static void restore(ConnectionBase connection, boolean autoCommit) throws SQLException {
		// The setter is called only when the mode differs, so a connection already in that mode
		// gets no call.
		if (connection.isAutoCommit() != autoCommit)
			connection.setAutoCommit(autoCommit);
	}

	private static void log(StatusLogger logger, boolean error, String tag, String text) {
		// An error logs at level 1, anything else at level 4.
		if (logger != null)
			logger.logTagged(error ? 1 : 4, tag, text);
	}
}
