/*
 * Wraps a fixed TypedValue: isConstant is true and evaluate returns that value, needing no row.
 */
package MideNia;

/**
 * A literal value in an expression.
 */
public class ConstantNode extends ExpressionNode {

	private final TypedValue value;

	public ConstantNode(TypedValue value) {
		this.value = value;
	}

	@Override
	public boolean isConstant() {
		return true;
	}

	@Override
	public TypedValue evaluate() {
		return value;
	}
}
