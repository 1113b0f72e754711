package MideNia;

/**
 * The checked error of the driver: a text code, a message and an optional SQL state.
 */
public class DriverException extends Exception {

	private final String errorCode;
	private final String sqlState;

	public DriverException(String code, String message) {
		// No SQL state, so getSqlState gives null.
		this(code, message, null);
	}

	public DriverException(String code, String message, String sqlState) {
		super(message);
		this.errorCode = code;
		this.sqlState = sqlState;
	}

	/**
	 * Can be null; ErrorFactory.create with a ConnectionInfo makes such errors.
	 */
	public String getErrorCode() {
		return errorCode;
	}

	public String getSqlState() {
		return sqlState;
	}
}
