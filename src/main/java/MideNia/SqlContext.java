package MideNia;

/**
 * The context a query runs in: the connection whose schema it reads.
 */
public class SqlContext {

	protected final ConnectionBase connection;

	public SqlContext(ConnectionBase connection) {
		this.connection = connection;
	}

	public SchemaReader createSchemaReader() {
		// Each call gives a new reader over the same connection.
		return new SchemaReader(connection);
	}
}
