package MideNia;

/**
 * One ORDER BY item: an expression and its direction.
 */
public class OrderItem {

	ExpressionNode expr;
	/**
	 * False means ascending; fixed once built, while expr may still be replaced.
	 */
	final boolean descending;

	public OrderItem(ExpressionNode expr, boolean descending) {
		this.expr = expr;
		this.descending = descending;
	}
}
