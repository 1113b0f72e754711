package MideNia;

/**
 * One ORDER BY item: an expression and its direction.
 */
public class OrderItem {

	EbayResponse expr;
	final boolean descending;

	public OrderItem(EbayResponse expr, boolean descending) {
		this.expr = expr;
		this.descending = descending;
	}
}
