package MideNia;

/**
 * Goes on to the next round of the enclosing call or enum loop.
 */
public class ContinueSignal extends ScriptException {

	public ContinueSignal(StatementNode node) {
		// Thrown rather than returned, so it unwinds to the loop that catches it; the node travels
		// with it.
		super("rsb:continue", "continue", node);
	}
}
