package MideNia;

/**
 * An expression that cannot be parsed or evaluated.
 */
public class ExpressionException extends DriverException {

	public ExpressionException(String message) {
		super("rsb:expression", message);
	}
}
