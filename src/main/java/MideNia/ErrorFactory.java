package MideNia;

/**
 * Makes the DriverExceptions that the connections and dialects throw.
 */
public final class ErrorFactory {

	private ErrorFactory() {
	}

	/** The error with "{n}" in the message replaced by args[n]. */
	public static DriverException create(ConnectionInfo info, String pattern, Object[] args) {
		return new DriverException(null, ConnectionBase.format(pattern, args));
	}
}
