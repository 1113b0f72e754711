package MideNia;

/**
 * Leaves the enclosing call or enum loop.
 */
public class BreakSignal extends ScriptException {

	public BreakSignal(StatementNode node) {
		// CallTag catches this around the called script, so a break ends only that loop.
		super("rsb:break", "break", node);
	}
}
