/*
 * Tests for several database dialect classes, run against in-memory HSQLDB and H2 databases
 * reached through DriverManager. The helpers open a named in-memory database and run setup SQL,
 * build one-part table names, and print a query's first two columns as "a=b" pairs. A dynamic
 * proxy stands in for the status logger and records each message as "level:text" in the log list;
 * JUnit creates a new instance for each test method, so each test starts with an empty list. Tests
 * cover URL and name recognition, settings made on connect, type tables, queries, temp tables,
 * merges, column changes and SQL rendering.
 */
package MideNia;

import static org.junit.Assert.*;

import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import org.junit.Test;

public class DialectsTest {

	private final List<String> log = new ArrayList<>();

	/** A logger that keeps "level:text" of each logMessage. */
	private StatusLogger logger() {
		// Only logMessage is recorded; every other method returns null, which would fail for a
		// method with a primitive return type.
		return (StatusLogger) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] { StatusLogger.class },
				(p, m, a) -> {
					if (m.getName().equals("logMessage"))
						log.add(a[0] + ":" + a[1]);
					return null;
				});
	}

	private static Connection hsqldb(String name, String... sql) throws Exception {
		// Each name is its own in-memory database, so tests keep their tables apart as long as the
		// names differ.
		Connection c = DriverManager.getConnection("jdbc:hsqldb:mem:" + name, "SA", "");
		try (Statement s = c.createStatement()) {
			for (String q : sql)
				s.execute(q);
		}
		return c;
	}

	private static TableName table(String name) {
		// Only the table part is set; catalog and schema are null.
		return TableName.withParts(null, null, name).build();
	}

	private static String rows(Connection c, String sql) throws Exception {
		List<String> rows = new ArrayList<>();
		// Both columns are read as strings, so numbers appear in the database's own text form.
		try (ResultSet rs = c.createStatement().executeQuery(sql)) {
			while (rs.next())
				rows.add(rs.getString(1) + "=" + rs.getString(2));
		}
		return rows.toString();
	}

	@Test
	public void recognisesTargetsAndNamesThemselves() throws Exception {
		// Prefixes are matched without regard to case but otherwise exactly: "jdbc:bigquery:" and
		// a leading space are refused, and the CDS check expects no "jdbc:" prefix.
		assertTrue(GoogleBigQueryDialect.isGoogleBigQueryUrl("jdbc:GoogleBigQuery:ProjectId=p"));
		assertFalse(GoogleBigQueryDialect.isGoogleBigQueryUrl("jdbc:bigquery:"));
		assertTrue(CouchbaseSyncProvider.isSyncCouchbaseName("synccouchbase"));
		assertFalse(CouchbaseSyncProvider.isSyncCouchbaseName(" SyncCouchbase"));
		assertTrue(CdsDriver.isCdsUrl("cds:OrganizationUrl=x"));
		assertFalse(CdsDriver.isCdsUrl("jdbc:cds:x"));
		assertTrue(Dynamics365Driver.isDynamics365Driver("jdbc:DYNAMICS365:x"));
		assertTrue(SageIntacctDriver.isSageIntacctUrl("jdbc:SageIntacct:x"));
		assertFalse(SageIntacctDriver.isSageIntacctUrl("jdbc:sage:x"));
		assertFalse(TeradataTempTableDialect.isTeradataDriver("jdbc:teradata://h"));
		// the Teradata-style driver class is not on the class path: connecting gives the lookup's error,
		// which names the class that isTeradataDriver looks for
		TeradataTempTableDialect td = new TeradataTempTableDialect(Map.of("URL", "jdbc:teradata://127.0.0.1")::get);
		try {
			// With no connection given, connect loads a driver class by name and fails with
			// ClassNotFoundException.
			td.connect(null);
			fail();
		} catch (ClassNotFoundException e) {
			// The "x " prefix shows the check finds the class name anywhere in the text, not only
			// at its start.
			assertTrue(TeradataTempTableDialect.isTeradataDriver("x " + e.getMessage().toUpperCase()));
		}
		// null and "" are refused by every check without throwing.
		for (String empty : new String[] { null, "" })
			assertFalse(GoogleBigQueryDialect.isGoogleBigQueryUrl(empty) || CouchbaseSyncProvider.isSyncCouchbaseName(empty)
					|| CdsDriver.isCdsUrl(empty) || Dynamics365Driver.isDynamics365Driver(empty)
					|| SageIntacctDriver.isSageIntacctUrl(empty) || TeradataTempTableDialect.isTeradataDriver(empty));
		assertEquals(Arrays.asList("GoogleBigQuery", "SyncCouchbase", "CDS", "Dynamics365", "SageIntacct"),
				Arrays.asList(new GoogleBigQueryDialect(null).getDriverName(), new CouchbaseSyncProvider(null).getDriverName(),
						new CdsDriver(null).getDriverName(), new Dynamics365Driver(null).getDriverName(),
						new SageIntacctDriver(null).getDriverName()));
	}

	@Test
	public void setUpRunsTheBaseStepThenEachClassesSettings() throws Exception {
		// One HSQLDB connection is given to all five dialects, so what is checked is the settings
		// each connect makes, not the database.
		Connection c = hsqldb("setup");
		GoogleBigQueryDialect gbq = new GoogleBigQueryDialect(null);
		CdsDriver cds = new CdsDriver(null);
		// Set before connect and false after it: connect replaces the settings object, so earlier
		// values are lost.
		cds.getSettings().driverSpecific = true;
		Dynamics365Driver d365 = new Dynamics365Driver(null);
		TeradataTempTableDialect td = new TeradataTempTableDialect(null);
		CouchbaseSyncProvider cb = new CouchbaseSyncProvider(null);
		for (BaseDialect d : new BaseDialect[] { gbq, cds, d365, td, cb })
			d.connect(c);
		assertTrue(gbq.getSettings().useDialectSyntax && gbq.getSettings().useDialectQuoting);
		assertTrue(cds.getSettings().relaxed);
		assertFalse("fresh settings", cds.getSettings().driverSpecific);
		// getDcInfo returns the same object that the field holds.
		assertTrue(d365.dcInfo.configured && d365.getDcInfo() == d365.dcInfo);
		// SageIntacct's driverSpecific is already true from the constructor, without connect.
		assertTrue(new SageIntacctDriver(null).getSettings().driverSpecific);
		assertTrue(td.getOptions().tempTableSupport && !td.getOptions().useSyncMode);
		assertTrue(cb.getOptions().useSyncMode);
		// The Couchbase-style schema SQL is empty when asked with true.
		assertEquals("", cb.getSchemaSql(true));
	}

	@Test
	public void typeTablesAndReservedWords() throws Exception {
		// Before connect the type table has 15 entries; entry 13 is TIMESTAMP with data type
		// 132184 and base type 93, the java.sql.Types value for TIMESTAMP.
		GoogleBigQueryDialect gbq = new GoogleBigQueryDialect(Map.of("URL", "jdbc:h2:mem:types")::get);
		Vector<TypeInfo> types = gbq.getDataTypeInfo();
		assertEquals(15, types.size());
		TypeInfo ts = types.get(13);
		assertEquals("TIMESTAMP 132184 93 TIMESTAMP_TZ", ts.typeName + " " + ts.dataType + " " + ts.baseDataType + " " + ts.localTypeName);
		// After connecting to H2 a 16th entry, UUID, is added and marked unsupported, so the table
		// depends on the connected database.
		gbq.connect(null);
		types = gbq.getDataTypeInfo();
		assertEquals(16, types.size());
		assertEquals("UUID", types.get(15).typeName);
		assertFalse(types.get(15).supported);

		// The Teradata-style table has 17 entries and the Couchbase-style one 6, the last based on
		// TIMESTAMP.
		Vector<?> td = new TeradataTempTableDialect(null).getDataTypeInfo();
		assertEquals(17, td.size());
		assertEquals("BYTEINT", ((TypeInfo) td.get(4)).typeName);
		assertEquals(132184, ((TypeInfo) td.get(16)).dataType);
		Vector<?> cb = new CouchbaseSyncProvider(null).getDataTypeInfo();
		assertEquals(6, cb.size());
		assertEquals(Types.TIMESTAMP, ((TypeInfo) cb.get(5)).baseDataType);

		// The BigQuery-style dialect quotes "__root__" while the Couchbase-style one leaves it
		// bare.
		assertEquals(5, gbq.getReservedWords().size());
		assertEquals("\"__root__\"", gbq.quoteName("__root__"));
		assertEquals("__root__", new CouchbaseSyncProvider(null).quoteName("__root__"));
	}

	@Test
	public void bigQueryStyleQueryWithForcedOptions() throws Exception {
		List<QueryOptions> seen = new ArrayList<>();
		// beforeQuery is overridden to capture the options object the dialect passes on.
		GoogleBigQueryDialect gbq = new GoogleBigQueryDialect(Map.of("URL", "jdbc:h2:mem:query")::get) {
			@Override
			public void beforeQuery(TableName table, QueryOptions options) {
				seen.add(options);
			}
		};
		gbq.connect(null);
		gbq.jdbc.createStatement().execute("CREATE TABLE ITEMS (ID INT, NAME VARCHAR(20))");
		QueryOptions options = new QueryOptions();
		// Two rows inserted as a batch give one update count each.
		QueryResult r = gbq.executeQuery(new QueryRequest(Arrays.asList(new Object[] { 1, "a" }, new Object[] { 2, "b" })),
				table("ITEMS"), options);
		assertArrayEquals(new int[] { 1, 1 }, r.counts);
		assertEquals("[1=a, 2=b]", rows(gbq.jdbc, "SELECT * FROM ITEMS ORDER BY ID"));
		// The caller's options stay batch-enabled with filter mode 0 while beforeQuery saw batch
		// off and mode 2, so the dialect passes a changed copy and leaves the caller's object
		// alone.
		assertTrue(options.batchEnabled && options.filterMode == 0);
		assertTrue(!seen.get(0).batchEnabled && seen.get(0).filterMode == 2);
		// Mode 0 became 2 above, but a caller's mode 1 is passed through unchanged.
		options.filterMode = 1;
		gbq.executeQuery(new QueryRequest(new ArrayList<>()), table("ITEMS"), options);
		assertEquals(1, seen.get(1).filterMode);
	}

	@Test
	public void bigQueryStyleTempTableThroughNativeQuery() throws Exception {
		GoogleBigQueryDialect gbq = new GoogleBigQueryDialect(Map.of("URL", "jdbc:h2:mem:temp")::get);
		gbq.connect(null);
		gbq.logger = logger();
		Statement s = gbq.jdbc.createStatement();
		// The dialect's temp-table work goes through a NativeQuery routine, so H2 is given an
		// alias for it.
		s.execute("CREATE ALIAS NativeQuery FOR 'MideNia.NativeQuery.run'");
		s.execute("CREATE TABLE SRC (ID INT, NAME VARCHAR(20))");
		s.execute("INSERT INTO SRC VALUES (1, 'a')");
		for (int i = 0; i < 2; i++) {
			// Creating twice with the same name works, and the quotes around TMP1 are gone from
			// the rendered name.
			TableName t = gbq.createTempTable(table("SRC"), table("\"TMP1\""), true, null);
			assertEquals("TMP1", t.render());
		}
		// The temp table copies the source's two columns but none of its rows.
		assertEquals(2, gbq.getColumns(null, null, "TMP1", null).length);
		assertEquals("[]", rows(gbq.jdbc, "SELECT * FROM TMP1"));
		// the drop fails (no such schema) and is logged; then the missing original is refused
		try {
			gbq.createTempTable(null, TableName.withParts(null, "NOSCHEMA", "T").build(), true, null);
			fail();
		} catch (Exception e) {
			assertEquals("Lack of the original table name or temp table name.", e.getMessage());
		}
		// The drop is tried before the name check, so a level-2 entry naming NOSCHEMA.T is logged
		// even though the call is refused.
		assertTrue(log.get(0).startsWith("2:Unable to drop the temp table[NOSCHEMA.T], error: "));
	}

	@Test
	public void teradataStyleTempTableAndMerge() throws Exception {
		// ID is the primary key and AMOUNT has scale 4, which the temp table must keep.
		Connection c = hsqldb("merge", "CREATE TABLE SRC (ID INTEGER PRIMARY KEY, NAME VARCHAR(20), AMOUNT DECIMAL(10,4))",
				"INSERT INTO SRC VALUES (1, 'a', 1.5), (2, 'b', 2.5)");
		TeradataTempTableDialect td = new TeradataTempTableDialect(null);
		td.connect(c);
		td.logger = logger();
		// Dropping the not yet existing TMP fails and is only logged, so creating goes on.
		TableName tmp = td.createTempTable(table("SRC"), table("TMP"), true, null);
		assertEquals("TMP", tmp.getValue());
		assertTrue(log.get(0).startsWith("2:Unable to drop the temp table[TMP], error: "));
		ColumnInfo[] cols = td.getColumns(null, null, "TMP", null);
		// Type, length and scale come from the source: VARCHAR of length 20 and scale 4.
		assertEquals("NAME VARCHAR 20", cols[1].getName() + " " + cols[1].typeName + " " + cols[1].getLength());
		assertEquals(4, cols[2].getScale());

		QueryOptions keyed = new QueryOptions();
		// Lower-case "id" still matches column ID.
		keyed.keys = new String[] { "id" };
		// the temp table's rows go into the original: a changed row is updated, a new row inserted
		c.createStatement().execute("INSERT INTO TMP VALUES (1, 'z', 1.5), (3, 'c', 3.5)");
		td.mergeTempTable(table("SRC"), table("TMP"), keyed);
		assertEquals("[1=z, 2=b, 3=c]", rows(c, "SELECT ID, NAME FROM SRC ORDER BY ID"));
		// without keys rows match on all columns
		c.createStatement().execute("INSERT INTO TMP VALUES (4, 'd', 4.5)");
		// Rows already equal in SRC are not duplicated; only row 4 is added.
		td.mergeTempTable(table("SRC"), table("TMP"), null);
		assertEquals("[1=z, 2=b, 3=c, 4=d]", rows(c, "SELECT ID, NAME FROM SRC ORDER BY ID"));

		// Each failure is caught on its own so that all three messages are checked together below.
		String[] errors = new String[3];
		try {
			td.mergeTempTable(table("NOSUCH"), table("TMP"), null);
		} catch (DriverException e) {
			errors[0] = e.getMessage();
		}
		try {
			td.mergeTempTable(null, table("TMP"), null);
		} catch (DriverException e) {
			errors[1] = e.getMessage();
		}
		try {
			td.createTempTable(table("NOSUCH"), table("TMP2"), false, null);
		} catch (DriverException e) {
			errors[2] = e.getMessage();
		}
		assertEquals("Failed to merge temp table 'NOSUCH' to table 'TMP'. Error message: [Failed to retrieve the source table schema].",
				errors[0]);
		// When both names are missing, each shows as UNKNOWN in the message.
		assertEquals("Failed to merge temp table 'UNKNOWN' to table 'UNKNOWN'. Error message: [Both the source table name and the temp table name are required.].",
				errors[1]);
		// Creating from a missing source fails for lack of columns, and the error is wrapped with
		// the temp table's name.
		assertTrue(errors[2].startsWith("Failed to create the temp table 'TMP2'. Error message: [java.lang.Exception: Lack of the column information."));
	}

	@Test
	public void teradataStyleColumnChanges() throws Exception {
		Connection c = hsqldb("alter", "CREATE TABLE SRC (ID INTEGER, NAME VARCHAR(20), AMOUNT DECIMAL(10,4))");
		TeradataTempTableDialect td = new TeradataTempTableDialect(null);
		td.connect(c);
		td.logger = logger();
		// NAME widens from 20 to 40 and the ALTER statement is logged at level 4; AMOUNT, asked as
		// 8,2, keeps 10,4 as the check below shows.
		td.changeColumns(table("SRC"), new ColumnInfo[] { new ColumnInfo("NAME", Types.VARCHAR, "VARCHAR", 40, 0),
				new ColumnInfo("AMOUNT", Types.DECIMAL, "DECIMAL", 8, 2) });
		assertEquals("4:ALTER TABLE SRC ALTER COLUMN NAME SET DATA TYPE VARCHAR(40)", log.get(0));
		ColumnInfo amount = td.getColumns(null, null, "SRC", "AMOUNT")[0];
		assertEquals("10,4", amount.getPrecision() + "," + amount.getScale());
		AlterColumnBase changer = (AlterColumnBase) td.createColumnChanger();
		ColumnInfo name = td.getColumns(null, null, "SRC", "NAME")[0];
		// With a last argument of 2, a CHAR of length 30 becomes CHARACTER 60, so the length is
		// multiplied by that argument.
		changer.alterColumn(table("SRC"), name, new ColumnInfo("NAME", Types.CHAR, "CHAR", 30, 0), 2);
		name = td.getColumns(null, null, "SRC", "NAME")[0];
		assertEquals("CHARACTER 60", name.typeName + " " + name.getLength());
		try {
			// An unknown column is refused with an exception whose message begins as checked
			// below.
			td.changeColumns(table("SRC"), new ColumnInfo[] { new ColumnInfo("NOSUCH", Types.INTEGER, "INTEGER", 0, 0) });
			fail();
		} catch (Exception e) {
			assertTrue(e.getMessage().startsWith("Lack of the table name or the column information"));
		}
	}

	@Test
	public void rendersNodesAndQualifiesNames() throws Exception {
		SelectCommand select = new SelectCommand(null);
		select.setTable(TableName.withParts("cat", "sch", "my t").build());
		// By default each part of the name is quoted on its own with double quotes, which keeps
		// the space in "my t".
		assertEquals("SELECT * FROM \"cat\".\"sch\".\"my t\"", new TeradataTempTableDialect(null).generateSql(select));
		class Owner extends ConnectionBase implements ConnectionInfo {
			public String getProperty(String name) {
				return null;
			}
		}
		Owner owner = new Owner();
		// The owner gets a copy of its dialect with backquotes, and the Couchbase-style output
		// below still uses double quotes, so the change reaches only dialects built with this
		// owner.
		owner.dialect = owner.dialect.copy();
		owner.dialect.quoteStart = owner.dialect.quoteEnd = '`';
		assertEquals("SELECT * FROM `cat`.`sch`.`my t`", new TeradataTempTableDialect(owner).generateSql(select));
		assertEquals("SELECT * FROM \"cat\".\"sch\".\"my t\"", new CouchbaseSyncProvider(null).generateSql(select));
		// the Teradata-style helper drops the catalog and keeps the schema
		BaseNode mapped = (BaseNode) new TeradataTempTableDialect(null).createHelper().rewrite(select);
		// The rewritten name renders unquoted.
		assertEquals("sch.my t", mapped.getTableName().render());
	}

	@Test
	public void couchbaseStyleCreateTableSelectsAnExistingTable() throws Exception {
		List<String> run = new ArrayList<>();
		// executeCommand is overridden to record each command's text while still running it.
		CouchbaseSyncProvider cb = new CouchbaseSyncProvider(null) {
			@Override
			public void executeCommand(ExecutableCommand command, ParameterList parameters, int flags) throws Exception {
				run.add(command.getText());
				super.executeCommand(command, parameters, flags);
			}
		};
		cb.connect(hsqldb("couch", "CREATE TABLE SRC (ID INTEGER)"));
		// For an existing table createTable only runs a SELECT from it; for the missing one with
		// true nothing reaches executeCommand.
		cb.createTable(table("SRC"), false);
		cb.createTable(table("NOSUCH"), true);
		assertEquals(Arrays.asList("SELECT * FROM SRC"), run);
	}
}
