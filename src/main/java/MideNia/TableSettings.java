package MideNia;

/**
 * The order tables, which GetOrders reads in order mode.
 */
public class TableSettings {

	public static final String[] VALUES = { "Orders", "OrderPayments", "Transactions", "TransactionPayments",
			"TransactionShipping", "TransactionRefunds", "TransactionLinkedItems" };
}
