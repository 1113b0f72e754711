package MideNia;

/**
 * The unchecked error of the transport and byte-level parts: a numeric code and a message.
 */
public class IoException extends RuntimeException {

	private final int code;

	public IoException(int code, String message) {
		super(message);
		this.code = code;
	}

	public IoException(Throwable cause) {
		super(cause);
		// Code 0 marks an error that wraps another error rather than carrying a code of its own.
		this.code = 0;
	}

	public int getCode() {
		return code;
	}
}
