package MideNia;

/**
 * Wraps an exception as a DriverException coded by its category; a DriverException is kept as it is.
 */
public final class ErrorWrapper {

	private ErrorWrapper() {
	}

	public static DriverException wrap(Exception ex, ErrorInfo info) {
		// The text comes from info; the message of ex is dropped.
		return ex instanceof DriverException ? (DriverException) ex : new DriverException(info.category.name(), info.message);
	}
}
