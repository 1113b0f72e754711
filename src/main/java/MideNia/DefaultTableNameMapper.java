package MideNia;

/**
 * Adds nothing beyond the TableNameMapper constructor.
 */
class DefaultResultSet
  extends TableNameMapper
{
  public DefaultResultSet(ConnectionBase connection, boolean canRead, boolean canWrite)
  {
    super(connection, canRead, canWrite);
  }
}
