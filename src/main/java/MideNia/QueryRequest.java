package MideNia;

import java.util.List;

/**
 * The parameter rows of a query, each row's values in the order of the statement's columns.
 */
public class QueryRequest {

	protected final List<Object[]> rows;

	public QueryRequest(List<Object[]> rows) {
		this.rows = rows;
	}

	public List<Object[]> getRows() {
		return rows;
	}
}
