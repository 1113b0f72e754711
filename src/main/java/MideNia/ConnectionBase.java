package MideNia;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A database connection over JDBC: its lock, auto-commit, dialect and logger, the hooks around a query,
 * the upsert statement, and the lookup of a qualifier's real catalog, schema and table names. The
 * dialects extend it.
 */
public class ConnectionBase {

	/** The kind of a qualifier "catalog..table". */
	public static final int CATALOG_ONLY = 0;

	protected Connection jdbc;
	protected SqlDialect dialect = SqlDialect.DEFAULT;
	public StatusLogger logger;

	public ConnectionBase() {
	}

	public ConnectionBase(Connection jdbc) {
		this.jdbc = jdbc;
	}

	public Object getLock() {
		// The connection itself is the lock, so synchronizing on the connection and on getLock
		// uses one monitor.
		return this;
	}

	public boolean isAutoCommit() throws SQLException {
		return jdbc.getAutoCommit();
	}

	public void setAutoCommit(boolean autoCommit) throws SQLException {
		jdbc.setAutoCommit(autoCommit);
	}

	/** Called before a query on the table runs. */
	public void beforeQuery(TableName table, QueryOptions options) throws Exception {
	}

	/** Called after a query on the table ran, also when it failed. */
	public void afterQuery(TableName table, QueryOptions options) throws Exception {
	}

	public SqlDialect getDialect() {
		return dialect;
	}

	/**
	 * Prepares the upsert of rows into the table: a MERGE on the key columns with one parameter a
	 * column, an INSERT when no column is a key. The columns are those at the indexes, in their order
	 * (all when indexes is null).
	 */
	public PreparedStatement prepare(TableName table, ColumnDef[] columns, Integer[] indexes) throws SQLException {
		List<String> names = new ArrayList<>(), keys = new ArrayList<>(), sets = new ArrayList<>(), values = new ArrayList<>();
		for (int i = 0; i < (indexes == null ? columns.length : indexes.length); i++) {
			// With indexes, only those columns are used, in index order; the parameters follow the
			// same order.
			ColumnDef c = columns[indexes == null ? i : indexes[i]];
			String n = dialect.identifier(c.getName());
			names.add(n);
			values.add("S_." + n);
			if (c.isKey())
				keys.add("T_." + n + " = S_." + n);
			else
				sets.add(n + " = S_." + n);
		}
		String t = SqlBuilder.create().renderName(table), cols = String.join(", ", names);
		// Example, with names that need no quotes: id (key) and name give "MERGE INTO t T_ USING
		// (VALUES (?, ?)) S_ (id, name) ON T_.id = S_.id WHEN MATCHED THEN UPDATE SET name =
		// S_.name WHEN NOT MATCHED THEN INSERT (id, name) VALUES (S_.id, S_.name)". With only key
		// columns the UPDATE part is left out. With no columns, repeat(-1) throws
		// IllegalArgumentException.
		String sql = keys.isEmpty() ? "INSERT INTO " + t + " (" + cols + ") VALUES (" + "?, ".repeat(names.size() - 1) + "?)"
				: "MERGE INTO " + t + " T_ USING (VALUES (" + "?, ".repeat(names.size() - 1) + "?)) S_ (" + cols + ") ON "
						+ String.join(" AND ", keys) + (sets.isEmpty() ? "" : " WHEN MATCHED THEN UPDATE SET " + String.join(", ", sets))
						+ " WHEN NOT MATCHED THEN INSERT (" + cols + ") VALUES (" + String.join(", ", values) + ")";
		return jdbc.prepareStatement(sql);
	}

	public void bind(PreparedStatement statement, Object[] row) throws SQLException {
		// JDBC parameters start at 1, so row[i] binds to parameter i + 1.
		for (int i = 0; i < row.length; i++)
			statement.setObject(i + 1, row[i]);
	}

	/** The parts "catalog.schema.table" of a qualifier, right-aligned, empty parts null. */
	public static String[] splitName(String qualifier) {
		// Limit -1 keeps empty parts: "cat..T" gives {"cat", null, "T"}, "T" gives {null, null,
		// "T"}, and "a.b.c.d" keeps only b, c and d.
		String[] p = qualifier.split("\\.", -1), n = new String[3];
		int k = Math.min(p.length, 3);
		for (int i = 0; i < k; i++)
			n[3 - k + i] = p[p.length - k + i].isEmpty() ? null : p[p.length - k + i];
		return n;
	}

	/** The number of dotted parts of the qualifier, or CATALOG_ONLY for "catalog..table". */
	public static int parseKind(String qualifier) {
		String[] p = qualifier.split("\\.", -1);
		// Example: "cat..T" gives CATALOG_ONLY, "sch.T" gives 2, and "T" gives 1.
		return p.length == 3 && p[1].isEmpty() ? CATALOG_ONLY : p.length;
	}

	public static boolean isQualified(int kind) {
		// Anything but a bare name counts as qualified, including CATALOG_ONLY.
		return kind != 1;
	}

	public static boolean isCatalogOnly(int kind) {
		return kind == CATALOG_ONLY;
	}

	/**
	 * From the looked-up names {catalog, schema, table}: the qualifier "[catalog.][schema.]table" (the
	 * catalog only when the catalog index is given), the name at the schema index and the name at the
	 * object index ("" where an index picks nothing).
	 */
	public static String[] pickNames(String[] names, int catalogIndex, int schemaIndex, int objectIndex) {
		// Example: {"c", "s", "T"} with catalogIndex 0, schemaIndex 1 and objectIndex 2 gives
		// {"c.s.T", "s", "T"}; catalogIndex -1 gives "s.T" first.
		String q = names[2];
		if (names[1] != null)
			q = names[1] + "." + q;
		if (catalogIndex >= 0 && names[0] != null)
			q = names[0] + "." + q;
		return new String[] { q, part(names, schemaIndex), part(names, objectIndex) };
	}

	private static String part(String[] names, int i) {
		return i >= 0 && i < names.length && names[i] != null ? names[i] : "";
	}

	/**
	 * The real {catalog, schema, table} of a qualifier from the database's metadata; the qualifier's
	 * own parts when the database knows no such table.
	 */
	public String[] lookup(String qualifier, int catalogIndex, int schemaIndex, int objectIndex, boolean qualified)
			throws SQLException {
		String[] n = splitName(qualifier);
		// A null catalog or schema does not narrow the metadata search, and the first matching row
		// wins.
		try (ResultSet rs = jdbc.getMetaData().getTables(n[0], n[1], n[2], null)) {
			return rs.next() ? new String[] { rs.getString(1), rs.getString(2), rs.getString(3) } : n;
		}
	}

	/** The statement node as SQL text in this connection's dialect. */
	public String generateSql(BaseNode node) throws Exception {
		SqlBuilder b = SqlBuilder.create();
		b.setDialect(dialect);
		return b.renderNode(node);
	}

	/** The names that are quoted even where they are plain identifiers; none here. */
	public KeywordSet getReservedWords() {
		return new KeywordSet();
	}

	/** The name in the dialect's quotes where it is reserved or not a plain identifier; null, "" and quoted names stay. */
	public String quoteName(String name) {
		// A name that normalizeName changes is already in quotes and is returned as it is.
		if (StringUtils.isNullOrEmpty(name) || !normalizeName(name).equals(name))
			return name;
		return getReservedWords().contains(name) ? dialect.quote(name) : dialect.identifier(name);
	}

	/** The name without the dialect's quotes around it. */
	public String normalizeName(String name) {
		// Example, with double quotes as the dialect's quotes: the text "a""b" with its outer
		// quotes becomes a"b. A name not wrapped at both ends comes back unchanged.
		if (name == null || name.length() < 2 || name.charAt(0) != dialect.quoteStart || name.charAt(name.length() - 1) != dialect.quoteEnd)
			return name;
		return name.substring(1, name.length() - 1).replace("" + dialect.quoteEnd + dialect.quoteEnd, "" + dialect.quoteEnd);
	}

	/** The table's name, prefix and value, each quoted by quoteName. */
	public String formatTableName(TableName table) {
		return TableName.withParts(quoteName(table.getName()), quoteName(table.getPrefix()), quoteName(table.getValue())).build().render();
	}

	public ResultCursor prepare(ExecutableCommand command) throws Exception {
		return new ResultCursor(jdbc.prepareStatement(command.getText()));
	}

	/** Binds the parameters (none for null) and runs the statement; closing the request closes its result. */
	public QueryRequest execute(ResultCursor cursor, ParameterList parameters, int flags) throws SQLException {
		// The request keeps the bound values as a one-element list.
		Object[] values = parameters == null ? new Object[0] : parameters.toArray();
		bind(cursor.statement, values);
		QueryRequest request = new QueryRequest(Collections.singletonList(values));
		// execute returns false for an update count or no result, and then result stays unset.
		if (cursor.statement.execute())
			request.result = cursor.statement.getResultSet();
		return request;
	}

	/** Prepares, runs and closes the command. */
	public void executeCommand(ExecutableCommand command, ParameterList parameters, int flags) throws Exception {
		ResultCursor cursor = prepare(command);
		try {
			// The request is closed before the cursor, and the cursor is closed even when
			// execution fails.
			execute(cursor, parameters, flags).close();
		} finally {
			cursor.close();
		}
	}

	/** The columns of the table that match the pattern (all for null), as the database's metadata gives them. */
	public ColumnInfo[] getColumns(String catalog, String schema, String table, String columnPattern) throws SQLException {
		List<ColumnInfo> columns = new ArrayList<>();
		try (ResultSet rs = jdbc.getMetaData().getColumns(catalog, schema, table, columnPattern)) {
			while (rs.next())
				columns.add(new ColumnInfo(rs.getString("COLUMN_NAME"), rs.getInt("DATA_TYPE"), rs.getString("TYPE_NAME"),
						rs.getInt("COLUMN_SIZE"), rs.getInt("DECIMAL_DIGITS")));
		}
		return columns.toArray(new ColumnInfo[0]);
	}

	/** Writes the message, "{n}" replaced by args[n], to the logger (none when null). */
	public void logMessage(int level, String pattern, Object[] args) {
		if (logger != null)
			logger.logMessage(level, format(pattern, args));
	}

	/** The pattern with "{n}" replaced by args[n]; null args leave it as it is. */
	public static String format(String pattern, Object[] args) {
		// Null arguments become the text "null" through String.valueOf; a null array gives no
		// replacements.
		String[] texts = new String[args == null ? 0 : args.length];
		for (int i = 0; i < texts.length; i++)
			texts[i] = String.valueOf(args[i]);
		return StringUtils.format(pattern, texts);
	}
}
