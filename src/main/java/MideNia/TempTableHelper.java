package MideNia;

/**
 * Creates temp tables with the columns of another table, their types written from the dialect's type
 * table, and tells a merge's key columns.
 */
public final class TempTableHelper {

	private TempTableHelper() {
	}

	/** Runs CREATE kind TABLE path (columns) ON COMMIT onCommit ROWS. */
	public static void create(BaseDialect dialect, TableName path, ColumnInfo[] columns, String kind, String onCommit,
			QueryOptions options) throws Exception {
		// The table name and columns go through the dialect. kind and onCommit are pasted as
		// given: kind "GLOBAL TEMPORARY" with onCommit "PRESERVE" ends in "ON COMMIT PRESERVE
		// ROWS".
		StringBuilder b = new StringBuilder("CREATE ").append(kind).append(" TABLE ").append(dialect.formatTableName(path)).append(" (");
		for (int i = 0; i < columns.length; i++)
			b.append(i > 0 ? ", " : "").append(dialect.quoteName(columns[i].getName())).append(' ').append(typeOf(dialect, columns[i]));
		b.append(") ON COMMIT ").append(onCommit).append(" ROWS");
		dialect.executeCommand(new ExecutableCommand(SqlCommand.parse(b.toString()), 1), null, 0);
	}

	/** The first type of the table with the column's data type, its create format filled; the column's own type name when none has it. */
	private static String typeOf(BaseDialect dialect, ColumnInfo c) throws Exception {
		for (Object o : dialect.getDataTypeInfo()) {
			TypeInfo t = (TypeInfo) o;
			// The first matching row wins, so the order of the type table decides.
			if (t.dataType != c.getDataType())
				continue;
			// Format "DECIMAL({0},{1})" with length 10 and scale 2 gives "DECIMAL(10,2)".
			String f = t.createFormat.replace("{0}", "" + c.getLength()).replace("{1}", "" + c.getScale());
			// A type that takes parameters but whose format has no "{0}" gets the length appended:
			// "VARCHAR" with length 50 gives "VARCHAR(50)".
			return t.createParams != null && !t.createFormat.contains("{0}") ? f + "(" + c.getLength() + ")" : f;
		}
		return c.typeName;
	}

	/** True when the options name the column as a key, ignoring case. */
	public static boolean isKeyColumn(ColumnInfo column, QueryOptions options) {
		return options != null && StringUtils.contains(options.keys, column.getName(), true);
	}
}
