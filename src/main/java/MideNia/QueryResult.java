package MideNia;

/**
 * The outcome of a query: the update count of each row sent.
 */
public class QueryResult {

	public int[] counts = new int[0];
}
