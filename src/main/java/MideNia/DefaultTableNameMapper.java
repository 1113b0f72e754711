/*
 * A concrete TableNameMapper that passes the connection and the read and write flags unchanged to
 * its base.
 */
package MideNia;

class DefaultTableNameMapper
  extends TableNameMapper
{
  public DefaultTableNameMapper(ConnectionBase connection, boolean canRead, boolean canWrite)
  {
    super(connection, canRead, canWrite);
  }
}
