/*
 * Holds a function's name and argument nodes for a visitor to walk.
 */
package MideNia;

/**
 * A function call with its arguments.
 */
public class FunctionNode extends ExpressionNode {

	private final String name;
	private final ObjectList<ExpressionNode> args;

	public FunctionNode(String name, ObjectList<ExpressionNode> args) {
		this.name = name;
		this.args = args;
	}

	@Override
	public String getName() {
		return name;
	}

	public ObjectList<ExpressionNode> getArgs() {
		return args;
	}

	@Override
	public void accept(ResultContext rc) throws Exception {
		rc.visit(this);
		// The call is visited before its arguments, in list order, so nested calls are walked
		// depth-first.
		for (ExpressionNode a : args)
			a.accept(rc);
	}
}
