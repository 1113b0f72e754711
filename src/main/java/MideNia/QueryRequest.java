package MideNia;

import java.util.List;

/**
 * The parameter rows of a query, each row's values in the order of the statement's columns, and the
 * result it gave once run (closed with the request).
 */
public class QueryRequest {

	/**
	 * The list is held as given and not copied.
	 */
	protected final List<Object[]> rows;
	protected AutoCloseable result;

	public QueryRequest(List<Object[]> rows) {
		this.rows = rows;
	}

	public List<Object[]> getRows() {
		return rows;
	}

	/**
	 * Closes the result only when one was set; the rows are left alone.
	 */
	public void close() throws Exception {
		if (result != null)
			result.close();
	}
}
