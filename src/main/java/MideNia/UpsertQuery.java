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
  public QueryResult execute(QueryRequest parameters, TableName writerCollection, ColumnDef[] entry, Integer[] elements,
                             QueryOptions tags)
      throws Exception {
    PreparedStatement statement;
    QueryResult result;
    QueryOptions options;
    boolean isAutoCommit;

    statement = null;
    try {
      // Preparing and running the statement hold the connection lock, so upserts on one connection
      // never interleave.
      synchronized (connection.getLock()) {
        statement = prepareStatement(writerCollection, entry, elements, tags);
        // the statement runs with a copy whose offset is never negative
        options = tags.copy();
        if (options.offset < 0)
          options.offset = 0;
        isAutoCommit = connection.isAutoCommit();
        try {
          Tracing.begin(connection, false, tags.traceTag, logger);
          try {
            connection.beforeQuery(writerCollection, tags);
            result = executeStatement(statement, parameters, entry, elements, options);
          }
          finally {
            // afterQuery runs even when the statement fails.
            connection.afterQuery(writerCollection, tags);
          }

          Tracing.end(connection, false, tags.traceTag, logger);
        }
        catch (Exception ex) {
          Tracing.fail(connection, true, tags.traceTag, logger, ex);
          throw ex;
        }
        finally {
          // The auto-commit state captured before the query is restored on every path.
          Tracing.restore(connection, isAutoCommit);
        }
      }
    }
    finally {
      if (statement != null)
        statement.close();
    }
    // A null result becomes an empty QueryResult, so callers never get null.
    if (result == null)
      result = new QueryResult();
    return result;
  }

  @Override
  protected String getSqlText(TableName writerCollection, ColumnDef[] entry, Integer[] elements,
                              QueryOptions tags) throws Exception {
    return null;
  }

  @Override
  protected PreparedStatement prepareStatement(TableName writerCollection, ColumnDef[] entry, Integer[] elements,
                                               QueryOptions tags)
      throws Exception {
    if (logger != null) {
      logger.logTagged(4, Messages.UPSERT.format(connection.getDialect()), "Preparing upsert statement.");
    }
    return connection.prepare(writerCollection, entry, elements);
  }

  @Override
  protected void bindRow(PreparedStatement statement, Object[] entry, int[] elements) throws Exception {
    connection.bind(statement, entry);
    // Each row is only batched here and is sent when the batch is executed.
    statement.addBatch();
  }

}
