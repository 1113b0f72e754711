package MideNia;

import java.sql.PreparedStatement;
import java.util.List;

/**
 * A query that runs a prepared statement over a connection, binding the rows of a request to it.
 */
public abstract class SqlQuery {

	protected final ConnectionBase connection;
	protected final SqlContext context;
	protected final int separator;
	protected StatusLogger logger;

	protected SqlQuery(ConnectionBase connection, SqlContext context, int separator) {
		this.connection = connection;
		this.context = context;
		this.separator = separator;
		this.logger = connection.logger;
	}

	public abstract QueryResult execute(QueryRequest parameters, TableName table, ColumnDef[] columns, Integer[] indexes,
			QueryOptions options) throws Exception;

	protected abstract String getSqlText(TableName table, ColumnDef[] columns, Integer[] indexes, QueryOptions options)
			throws Exception;

	protected PreparedStatement prepareStatement(TableName table, ColumnDef[] columns, Integer[] indexes,
			QueryOptions options) throws Exception {
		return connection.jdbc.prepareStatement(getSqlText(table, columns, indexes, options));
	}

	protected abstract void bindRow(PreparedStatement statement, Object[] row, int[] indexes) throws Exception;

	/**
	 * Binds the rows from the options' offset on and runs them as one batch (each row alone when the options
	 * disable batching); under auto-commit the batch is one transaction, committed, or rolled back when it
	 * fails (the caller restores auto-commit).
	 */
	protected QueryResult executeStatement(PreparedStatement statement, QueryRequest parameters, ColumnDef[] columns,
			Integer[] indexes, QueryOptions options) throws Exception {
		int[] idx = null;
		if (indexes != null) {
			// Unboxed into int[] for bindRow; a null entry would throw NullPointerException here.
			idx = new int[indexes.length];
			for (int i = 0; i < idx.length; i++)
				idx[i] = indexes[i];
		}
		// Only a connection in auto-commit is made into one transaction; otherwise the caller's
		// transaction is left to the caller.
		boolean transaction = connection.isAutoCommit();
		if (transaction)
			connection.setAutoCommit(false);
		try {
			List<Object[]> rows = parameters.getRows();
			// One count per row from the offset on, e.g. 5 rows from offset 2 give 3; an offset
			// past the end gives an empty array.
			int[] single = new int[Math.max(0, rows.size() - options.offset)];
			for (int r = options.offset; r < rows.size(); r++) {
				bindRow(statement, rows.get(r), idx);
				if (!options.batchEnabled)
					single[r - options.offset] = statement.executeBatch()[0];
			}
			QueryResult result = new QueryResult();
			// With batching, all bound rows run together here.
			result.counts = options.batchEnabled ? statement.executeBatch() : single;
			if (transaction)
				connection.jdbc.commit();
			return result;
		} catch (Exception e) {
			if (transaction)
				connection.jdbc.rollback();
			throw e;
		}
	}
}
