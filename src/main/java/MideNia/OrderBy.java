package MideNia;

/**
 * The ORDER BY items of a query.
 */
public class OrderBy extends ObjectList<OrderItem> {
}
