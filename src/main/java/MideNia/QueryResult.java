package MideNia;

/**
 * The outcome of a query: the update count of each row sent.
 */
public class QueryResult {

	/**
	 * Empty rather than null until counts are set.
	 */
	public int[] counts = new int[0];

	/** The row a write works on, e.g. the row of the matching SELECT that an UPDATE changes. */
	public ResultItem currentRow;

	public ResultItem getCurrentRow() {
		return currentRow;
	}
}
