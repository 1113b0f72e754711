package MideNia;

/**
 * Makes the DriverExceptions that the connections, dialects and API calls throw.
 */
public final class ErrorFactory {

	private ErrorFactory() {
	}

	/** The error with "{n}" in the message replaced by args[n]. */
	public static DriverException create(ConnectionInfo info, String pattern, Object[] args) {
		// The code is null; only the message is set.
		return new DriverException(null, ConnectionBase.format(pattern, args));
	}

	/** The error of the API calls with "{n}" in the message replaced by args[n]. */
	public static DriverException create(String message, String... args) {
		return ErrorBuilder.create("api", message, (Object[]) args);
	}

	/** The error itself when it is a DriverException, else one with its message. */
	public static DriverException create(Exception e) {
		return e instanceof DriverException ? (DriverException) e : new DriverException("api", StringUtils.errorMessage(e));
	}

	/** The error of a reply that refuses access to an item: its LongMessage. */
	public static DriverException itemAccessError(String xml) {
		int i = xml.indexOf("<LongMessage>"), j = xml.indexOf("</LongMessage>");
		// 13 is the length of "<LongMessage>". When the element is missing, or its end tag comes
		// before its start, the whole reply is the message.
		return new DriverException("api", i < 0 || j < i ? xml : xml.substring(i + 13, j));
	}

	public static DriverException missingColumns(String[] columns) {
		// The names are joined with ", ": a and b give "a, b".
		return create("The following columns must be given in the WHERE clause: {0}.", String.join(", ", columns));
	}
}
