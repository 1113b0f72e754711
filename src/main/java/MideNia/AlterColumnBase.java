package MideNia;

/**
 * A ColumnChanger that reads each column as it stands and hands it, with the wanted one, to
 * alterColumn; character lengths count in bytes of byteMultiplier each.
 */
public abstract class AlterColumnBase implements ColumnChanger {

	protected final ConnectionBase connection;
	protected final SchemaReader reader;
	protected final int byteMultiplier;
	protected final StatusLogger logger;

	protected AlterColumnBase(ConnectionBase connection, SchemaReader reader, int byteMultiplier) {
		this.connection = connection;
		this.reader = reader;
		this.byteMultiplier = byteMultiplier;
		this.logger = connection.logger;
	}

	@Override
	public void changeColumns(TableName table, ColumnInfo[] columns) throws Exception {
		// Each column is read as it stands just before it is changed, in the array's order. A
		// failure stops the loop and leaves earlier columns changed.
		for (ColumnInfo c : columns)
			alterColumn(table, reader.read(table, c.getName()), c, byteMultiplier);
	}

	protected abstract void alterColumn(TableName table, ColumnInfo originalColumn, ColumnInfo modifiedColumn,
			int byteMultiplier) throws Exception;

	protected void log(StatusLogger logger, int level, String pattern, Object[] args) {
		// With no logger the message is neither formatted nor written.
		if (logger != null)
			logger.logMessage(level, ConnectionBase.format(pattern, args));
	}
}
