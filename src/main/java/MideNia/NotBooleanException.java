package MideNia;

/**
 * Thrown by StringUtils.parseBoolean for text that is not a boolean.
 */
public class NotBooleanException extends DriverException {

	public NotBooleanException(String value) {
		// "NotBoolean" is the error code; the message quotes the value as given.
		super("NotBoolean", "The value '" + value + "' is not a boolean.");
	}
}
