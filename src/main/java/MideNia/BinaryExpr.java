package MideNia;

/**
 * A comparison or logical expression such as {@code a = b} or {@code x AND y}.
 */
public class BinaryExpr extends ExpressionNode {

	private final String operator;
	ExpressionNode left;
	ExpressionNode right;

	public BinaryExpr(String operator, ExpressionNode left, ExpressionNode right) {
		this.operator = operator;
		this.left = left;
		this.right = right;
	}

	public String getOperator() {
		return operator;
	}

	public ExpressionNode getLeft() {
		return left;
	}

	public ExpressionNode getRight() {
		return right;
	}

	@Override
	public void accept(ResultContext rc) throws Exception {
		// The operator node is visited first, then left, then right; both sides must be set.
		rc.visit(this);
		left.accept(rc);
		right.accept(rc);
	}
}
