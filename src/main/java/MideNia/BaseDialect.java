package MideNia;

import java.sql.DriverManager;
import java.sql.SQLFeatureNotSupportedException;
import java.util.HashMap;
import java.util.Vector;

/**
 * The base of the dialects: a connection over the JDBC connection it is handed or opens from its
 * settings, set up by configure, with the hooks a dialect overrides (options, type table, table-name
 * helper, driver, column changer, temp tables).
 */
public class BaseDialect extends ConnectionBase {

	protected final ConnectionInfo connectionInfo;
	protected ConnectionOptions options;
	protected SqlContext context = new SqlContext(this);
	protected CommandLog log;

	public BaseDialect(ConnectionInfo connectionInfo) {
		this.connectionInfo = connectionInfo;
	}

	/**
	 * Takes the connection handed in, or opens one through createDriver from the settings URL, Driver,
	 * User and Password; then sets the dialect up.
	 */
	public void connect(java.sql.Connection connection) throws Exception {
		if (connection == null) {
			HashMap<String, String> props = new HashMap<>();
			// Only the settings that are present are passed, under the lower-case names "user" and
			// "password".
			for (String name : new String[] { "User", "Password" })
				if (connectionInfo.getProperty(name) != null)
					props.put(name.toLowerCase(), connectionInfo.getProperty(name));
			String url = connectionInfo.getProperty("URL");
			// The same URL chooses the driver and is the one connected to.
			connection = createDriver(url, connectionInfo.getProperty("Driver"), props).connect(url, props);
		}
		// A connection handed in is used as is. The connection is stored before configure, so
		// setup sees it.
		jdbc = connection;
		configure(false);
	}

	/** Sets the dialect up: fresh options where forced or none were made yet. */
	protected void configure(boolean forceReconfigure) throws Exception {
		// Without force, options made earlier (for example through getOptions) are kept.
		if (forceReconfigure || options == null)
			options = new ConnectionOptions();
	}

	public ConnectionOptions getOptions() {
		// Made on demand, so this never returns null, even before connect.
		if (options == null)
			options = new ConnectionOptions();
		return options;
	}

	public String getDriverName() {
		return "JDBC";
	}

	public ConnectionInfo getConnectionInfo() {
		return connectionInfo;
	}

	/** The connection this dialect renders SQL for: its settings' owner when that is a connection, else none. */
	public ConnectionBase getConnection() {
		// Null when the settings object is not itself a connection.
		return connectionInfo instanceof ConnectionBase ? (ConnectionBase) connectionInfo : null;
	}

	/** The rewriter of a statement's names before it is rendered; it changes nothing here. */
	protected TreeRewriter createHelper() {
		return new TreeRewriter();
	}

	/** The statement node, rewritten by the helper, as SQL text. */
	@Override
	public String generateSql(BaseNode node) throws Exception {
		// The helper rewrites names before rendering; dialects change the rewrite by overriding
		// createHelper.
		return super.generateSql((BaseNode) createHelper().rewrite(node));
	}

	/** The driver of the class named, or the one DriverManager has for the URL. */
	protected JdbcDriver createDriver(String connStr, String driverName, HashMap<String, String> props) throws Exception {
		// With no class named, DriverManager picks by URL and throws SQLException when no
		// registered driver accepts it.
		return StringUtils.isNullOrEmpty(driverName) ? new JdbcDriver(DriverManager.getDriver(connStr)) : JdbcDriver.forClassName(driverName);
	}

	/** The type table: none here. */
	protected Vector getDataTypeInfo() throws java.sql.SQLException {
		return new Vector();
	}

	/** Runs the request's rows into the table's columns, in their order. */
	public QueryResult executeQuery(QueryRequest request, TableName table, QueryOptions options) throws Exception {
		// The table's columns are read first so rows are written in their order.
		ColumnInfo[] columns = getColumns(table.getName(), table.getPrefix(), table.getValue(), null);
		return new UpsertQuery(this, context, 0).execute(request, table, columns, null, options);
	}

	/** Changes the table's columns to the given types and sizes through the dialect's column changer. */
	public void changeColumns(TableName table, ColumnInfo[] columns) throws Exception {
		createColumnChanger().changeColumns(table, columns);
	}

	/** Not supported here. */
	protected ColumnChanger createColumnChanger() throws Exception {
		// Here changeColumns always throws SQLFeatureNotSupportedException; a dialect that can
		// change columns overrides this.
		throw new SQLFeatureNotSupportedException("Changing columns");
	}

	/** Creates a temp table shaped like the original and returns its path; not supported here. */
	public TableName createTempTable(TableName originalTable, TableName tempTable, boolean dropExisting, QueryOptions options)
			throws Exception {
		throw new SQLFeatureNotSupportedException("Temp tables");
	}

	/** Merges the rows of the original table and the temp table; not supported here. */
	public void mergeTempTable(TableName originalTable, TableName tempTable, QueryOptions options) throws Exception {
		throw new SQLFeatureNotSupportedException("Temp tables");
	}

	/** Makes the table ready; not supported here. */
	public void createTable(TableName table, boolean isTemp) throws Exception {
		throw new SQLFeatureNotSupportedException("Creating tables");
	}

	/** The DDL of the schema (only its types when asked); none here. */
	public String getSchemaSql(boolean onlyTypes) throws Exception {
		// Null, not an empty string, means there is no DDL.
		return null;
	}
}
