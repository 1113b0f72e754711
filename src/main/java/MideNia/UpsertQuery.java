/*
 * Upsert query that runs a statement prepared by the connection instead of generated SQL text.
 * execute holds the connection lock while preparing and running it, wraps the run in tracing and
 * the connection's before and after hooks, and restores the auto-commit state at the end. bindRow
 * adds each bound row to the statement's batch.
 */
package MideNia;

import java.sql.PreparedStatement;

/**
 * An UPSERT query.
 */
class UpsertQuery extends SqlQuery {
  public UpsertQuery(ConnectionBase connection, SqlContext context, int separator) {
    super(connection, context, separator);
  }

  @Override
  public QueryResult execute(QueryRequest parameters, TableName table, ColumnDef[] columns, Integer[] indexes,
                             QueryOptions options)
      throws Exception {
    PreparedStatement statement;
    QueryResult result;
    QueryOptions statementOptions;
    boolean isAutoCommit;

    statement = null;
    try {
      synchronized (connection.getLock()) {
        statement = prepareStatement(table, columns, indexes, options);
        // the statement runs with a copy whose offset is never negative
        statementOptions = options.copy();
        // Only the copy given to executeStatement is clamped: an offset of -1 runs as 0, while the
        // hooks still receive the caller's unchanged options.
        if (statementOptions.offset < 0)
          statementOptions.offset = 0;
        isAutoCommit = connection.isAutoCommit();
        try {
          Tracing.begin(connection, false, options.traceTag, logger);
          try {
            connection.beforeQuery(table, options);
            result = executeStatement(statement, parameters, columns, indexes, statementOptions);
          }
          finally {
            // afterQuery runs even when executeStatement throws, so each beforeQuery has a
            // matching call.
            connection.afterQuery(table, options);
          }

          Tracing.end(connection, false, options.traceTag, logger);
        }
        catch (Exception ex) {
          // Tracing.end is reached only on success; a failure is traced here and rethrown, and
          // restore then reapplies the auto-commit state saved before the run.
          Tracing.fail(connection, true, options.traceTag, logger, ex);
          throw ex;
        }
        finally {
          Tracing.restore(connection, isAutoCommit);
        }
      }
    }
    finally {
      // The statement is closed after the lock is released, also when preparing or running fails.
      if (statement != null)
        statement.close();
    }
    // A null result is replaced by an empty QueryResult, so this method never returns null.
    if (result == null)
      result = new QueryResult();
    return result;
  }

  @Override
  protected String getSqlText(TableName table, ColumnDef[] columns, Integer[] indexes,
                              QueryOptions options) throws Exception {
    // No SQL text is produced; prepareStatement obtains the statement from the connection instead.
    return null;
  }

  @Override
  protected PreparedStatement prepareStatement(TableName table, ColumnDef[] columns, Integer[] indexes,
                                               QueryOptions options)
      throws Exception {
    if (logger != null) {
      logger.logTagged(4, Messages.UPSERT.format(connection.getDialect()), "Preparing upsert statement.");
    }
    return connection.prepare(table, columns, indexes);
  }

  @Override
  protected void bindRow(PreparedStatement statement, Object[] row, int[] indexes) throws Exception {
    // The whole row is bound through the connection and then queued on the statement with
    // addBatch.
    connection.bind(statement, row);
    statement.addBatch();
  }

}
