package MideNia;

/**
 * Makes a DriverException with the code from an exception; a DriverException is kept as it is.
 */
public final class ExceptionFactory {

	private ExceptionFactory() {
	}

	public static DriverException create(Exception ex, ErrorCode code) {
		// The code is the enum constant's name, here "RSB".
		return ex instanceof DriverException ? (DriverException) ex : new DriverException(code.name(), StringUtils.errorMessage(ex));
	}
}
