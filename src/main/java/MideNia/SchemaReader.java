package MideNia;

/**
 * Reads a table's columns as they stand through the connection's metadata.
 */
public class SchemaReader {

	protected final ConnectionBase connection;

	public SchemaReader(ConnectionBase connection) {
		this.connection = connection;
	}

	/** The column of the table, null when it has none of that name. */
	public ColumnInfo read(TableName table, String column) throws Exception {
		ColumnInfo[] c = connection.getColumns(table.getName(), table.getPrefix(), table.getValue(), column);
		// When several columns come back, the first is taken; none gives null.
		return c.length == 0 ? null : c[0];
	}
}
