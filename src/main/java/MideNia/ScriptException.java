package MideNia;

/**
 * An error of a script, with the node where it happened.
 */
public class ScriptException extends DriverException {

	/**
	 * The node the error is tied to, so the error can be placed in the script.
	 */
	protected final StatementNode node;

	public ScriptException(String code, String message, StatementNode node) {
		super(code, message);
		this.node = node;
	}
}
