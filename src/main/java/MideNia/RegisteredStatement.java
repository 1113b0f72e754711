package MideNia;

/**
 * A tag whose keyword is registered in Connection.getRegistry(): runs the ItemVisitor registered
 * under it, such as a ResourceLoader, in the current context.
 */
public class RegisteredStatement implements Statement {

	protected StatementNode node;

	public RegisteredStatement(StatementNode node) {
		this.node = node;
	}

	@Override
	public void execute(RequestContext context) throws DriverException {
		// The line is recorded before the visitor runs. An unregistered keyword gives null here
		// and a NullPointerException.
		context.setLine(node.line);
		((ItemVisitor) Connection.getRegistry().get(node.getKeyword())).visit(context, false);
	}
}
