/*
 * Builds SQL command trees by hand and checks what the model makes of them: how table names render
 * and clone, which tables TableRefCollector gathers, the text QueryResolver gives for each
 * keyword, and constant folding in BinaryOperation. It also covers table-name mapping and batched
 * upserts against in-memory H2 databases, CDS-call detection, and the SQL that
 * ContextStringEvaluator writes. Static helpers wrap the long positional SelectCommand
 * constructor, so each test states only columns, criteria and table. Each H2 test opens its own
 * named database. detectCdsCalls adds names to static sets in CdsFunctions, and those names stay
 * for the rest of the JVM.
 */
package MideNia;

import static org.junit.Assert.*;

import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Vector;

import org.junit.Test;

public class SqlModelTest {

	/**
	 * A null table gives an unqualified column, which renders as the bare name, as Id does in
	 * resolveSelectKeywords.
	 */
	static ColumnNode col(String table, String name) {
		return new ColumnNode(table, name);
	}

	/**
	 * Numbers are held as doubles, so rendered SQL shows 2 as 2.0, which the expected strings
	 * below rely on.
	 */
	static ConstantNode num(double d) {
		return new ConstantNode(new TypedValue(ValueType.NUMBER, d));
	}

	/**
	 * Catalog and schema are null, so render() gives just the name with no separating dots.
	 */
	static TableName table(String name) {
		return TableName.withParts(null, null, name).build();
	}

	/**
	 * Copies the items into a new ObjectList, the list type the command constructors and
	 * TableRefCollector take; no items gives an empty list.
	 */
	@SafeVarargs
	static <T> ObjectList<T> list(T... items) {
		ObjectList<T> l = new ObjectList<>();
		l.addAll(Arrays.asList(items));
		return l;
	}

	/**
	 * Only columns, criteria and table are set. Judging by the longer calls below, slot 4 takes
	 * joins, 5 GROUP BY columns, 6 DISTINCT, 8 ORDER BY, and 10 and 11 LIMIT and OFFSET; all are
	 * left null or false here.
	 */
	static SelectCommand select(TableName t, ExpressionNode where, ExpressionNode... cols) {
		return new SelectCommand(list(cols), where, null, null, null, false, t, null, false, null, null, false, null);
	}

	static Connection h2(String name) throws Exception {
		// DB_CLOSE_DELAY=-1 keeps a named in-memory database alive after its connections close,
		// for the JVM's lifetime, so tests use distinct names to keep their tables apart.
		return DriverManager.getConnection("jdbc:h2:mem:" + name + ";DB_CLOSE_DELAY=-1");
	}

	static String rows(Connection c, String sql) throws Exception {
		StringBuilder b = new StringBuilder();
		// Joins the first two columns of every row as "a=b;", so a whole table compares as one
		// string; a SQL NULL shows as "null" because getString returns null and StringBuilder
		// appends it as that word.
		try (Statement s = c.createStatement(); ResultSet rs = s.executeQuery(sql)) {
			while (rs.next())
				b.append(rs.getString(1)).append('=').append(rs.getString(2)).append(';');
		}
		return b.toString();
	}

	@Test
	public void tableReferences() {
		TableName t = TableName.withParts("cat", "sch", "T").build();
		// With three parts, getName() and getPrefix() hold catalog and schema, while getValue()
		// and getDefaultValue() both give the table when no alias is set.
		assertEquals("cat|sch|T|T", t.getName() + "|" + t.getPrefix() + "|" + t.getValue() + "|" + t.getDefaultValue());
		assertEquals("cat.sch.T", t.render());
		// One quote character is used on both sides of every part; the two-argument form takes
		// separate opening and closing characters.
		assertEquals("\"cat\".\"sch\".\"T\"", t.render('"'));
		assertEquals("[cat].[sch].[T]", t.render('[', ']'));
		assertEquals("Account", table("Account").render());
		assertEquals("\"Account\"", table("Account").render('"'));
		// An empty part still emits its dot while a null part is dropped, hence cat..T and
		// .dbo.Account against the plain Account above.
		assertEquals("cat..T", TableName.withParts("cat", "", "T").build().render());
		assertEquals(".dbo.Account", TableName.withParts("", "dbo", "Account").build().render());
		// setSegments replaces the parts: from a to e the render keeps d and e, then a and b, then
		// the name, and c does not appear.
		assertEquals("d.e.a.b.T", TableName.named("T").setSegments(new String[] { "a", "b", "c", "d", "e" }).build().render());
		// of() marks a placeholder whose resolved value is the raw name given; a normal name
		// resolves to its table part, T.
		TableName of = TableName.of("vals");
		assertTrue(of.isPlaceholder());
		assertEquals("vals", of.getResolvedValue());
		assertEquals("T", t.getResolvedValue());
		// A freshly built name reports no change, but a copy whose prefix is altered does.
		assertFalse(t.hasChangedValue());
		assertTrue(TableName.copyOf(t).setPrefix("x").build().hasChangedValue());
		// copyOf starts a builder from the source's parts; building leaves the source unchanged,
		// so t still renders with T.
		assertEquals("cat.sch.U|cat.sch.T", TableName.copyOf(t).setName("U").build().render() + "|" + t.render());

		SelectCommand inner = select(t, null);
		// A nested-query name carries NESTED_QUERY as its value and the withName text as its
		// default value, and getRoot() reaches the inner query's table.
		TableName nested = TableName.nestedQuery(inner).withName("q").build();
		assertEquals("NESTED_QUERY|q", nested.getValue() + "|" + nested.getDefaultValue());
		assertSame(t, nested.getRoot());
		// A nested join wraps another name, so it is not a leaf and its root is the wrapped table
		// itself.
		TableName join = TableName.nestedJoin(t).withName("j").build();
		assertSame(t, join.getRoot());
		assertFalse(join.isLeaf());
		TableName copy = (TableName) t.clone();
		assertNotSame(t, copy);
		assertEquals(t.render(), copy.render());
		// Cloning copies the inner SelectCommand, yet the clone's root is still the very same t,
		// so the copy shares its leaf TableName with the source.
		TableName nestedCopy = (TableName) nested.clone();
		assertNotSame(inner, nestedCopy.getNestedQuery());
		assertSame(t, nestedCopy.getRoot());
	}

	@Test
	public void collectJoinedTables() throws Exception {
		// Prefixes a and c map column qualifiers to the Accounts and Contacts tables.
		ObjectList<TableName> aliases = list(TableName.withParts(null, null, "Accounts").setPrefix("a").build(),
				TableName.withParts(null, null, "Contacts").setPrefix("c").build());
		ObjectList<TableName> tables = new ObjectList<>();
		SelectCommand s = select(table("X"), new BinaryExpr("AND", new BinaryExpr("=", col("a", "Id"), col("c", "AccountId")),
				new BinaryExpr(">", col("a", "Size"), num(3))));
		// Visiting collects the tables that the criteria's qualifiers point at through the
		// aliases. Although a occurs twice, Accounts appears once, and the FROM table X is not
		// added on this path.
		s.accept(new TableRefCollector(tables, aliases));
		assertEquals("[Accounts, Contacts]", names(tables));

		SelectCommand inner = new SelectCommand(list(col("a", "Id")),
				new BinaryExpr("=", col("Owners", "Id"), col("a", "OwnerId")), null,
				list(new TableRefNode(TableName.withParts(null, "crm", "Contacts").setPrefix("c").build(), "c",
						new BinaryExpr("=", col("a", "Id"), col("c", "AccountId")), null)),
				null, false, TableName.withParts(null, null, "Accounts").setPrefix("a").build(), null, false, null, null, false, null);
		tables = new ObjectList<>();
		// collectTables on a nested query takes FROM, then joins, then criteria: Accounts via
		// alias a, crm.Contacts from the join, and Owners from an unaliased qualifier. It does not
		// repeat Accounts for a.Id and a.OwnerId.
		TableRefCollector.collectTables(TableName.nestedQuery(inner).withName("q").build(), tables);
		assertEquals("[Accounts, crm.Contacts, Owners]", names(tables));

		tables = new ObjectList<>();
		// A nested join yields only the table it wraps, schema included.
		TableRefCollector.collectTables(TableName.nestedJoin(TableName.withParts(null, "sch", "Orders").build()).build(), tables);
		assertEquals("[sch.Orders]", names(tables));

		SelectCommand items = select(TableName.withParts(null, null, "Items").setPrefix("i").build(), null, col("i", "OrderId"));
		SelectCommand derived = new SelectCommand(null, new BinaryExpr("=", col("o", "Id"), col("sub", "OrderId")), null,
				list(new SimpleTableNode(TableName.nestedQuery(items).withName("sub").build())), null, false,
				TableName.withParts(null, null, "Orders").setPrefix("o").build(), null, false, null, null, false, null);
		tables = new ObjectList<>();
		// The derived table in the join list is entered recursively, giving Items after Orders;
		// the aliases o and sub add nothing.
		TableRefCollector.collectTables(TableName.nestedQuery(derived).build(), tables);
		assertEquals("[Orders, Items]", names(tables));

		SelectCommand broken = select(table("T"), new BinaryExpr("=", null, col(null, "x")));
		try {
			// A binary expression with a null operand makes the walk fail with a DriverException
			// coded SQL.
			TableRefCollector.collectTables(TableName.nestedQuery(broken).build(), tables);
			fail();
		} catch (DriverException e) {
			assertEquals("SQL", e.getErrorCode());
		}
	}

	static String names(List<TableName> tables) {
		List<String> n = new ArrayList<>();
		for (TableName t : tables)
			n.add(t.render());
		return n.toString();
	}

	/**
	 * The resolver answers with a Vector whose first element is the text; a null Vector is passed
	 * on as null.
	 */
	static String resolve(Resolver r, String key) throws DriverException {
		Vector v = r.resolve(key);
		return v == null ? null : (String) v.get(0);
	}

	@Test
	public void resolveSelectKeywords() throws Exception {
		OrderBy order = new OrderBy();
		// true sorts descending and false ascending, as the Orderby text "Name DESC, Id ASC"
		// shows.
		order.add(new OrderItem(col(null, "Name"), true));
		order.add(new OrderItem(col(null, "Id"), false));
		SelectCommand s = new SelectCommand(list(col(null, "Id"), col(null, "Name")),
				new BinaryExpr("AND", new BinaryExpr("=", col(null, "Id"), col(null, "OwnerId")),
						new BinaryExpr(">", col(null, "Price"), new BinaryOperation(OperatorType.MULTIPLY, num(2), num(3)))),
				null, null, list(col(null, "Name")), false, table("Account"), order, false, 10, 5, false, null);
		// The third argument decides schema-only mode here: 2 gives Isschemaonly True and 1 gives
		// False.
		QueryResolver r = new QueryResolver(new SqlCommand(s), null, 2);
		// Every binary node is parenthesised and constants keep their double form, so 2 * 3 is
		// written (2.0 * 3.0).
		assertEquals("SELECT Id, Name FROM Account WHERE (Id = OwnerId) AND (Price > (2.0 * 3.0)) GROUP BY Name"
				+ " ORDER BY Name DESC, Id ASC LIMIT 10 OFFSET 5", resolve(r, "Query"));
		assertEquals("Id, Name", resolve(r, "SelectColumns"));
		assertEquals("Account", resolve(r, "table"));
		assertEquals("False", resolve(r, "Isjoin"));
		assertEquals("", resolve(r, "Jointable"));
		assertEquals("(Id = OwnerId) AND (Price > (2.0 * 3.0))", resolve(r, "Criteria"));
		// Criteria keeps the expression as written, while ResolvedCriteria folds constant
		// subtrees: 2.0 * 3.0 becomes 6.0, and the column comparison stays.
		assertEquals("(Id = OwnerId) AND (Price > 6.0)", resolve(r, "ResolvedCriteria"));
		assertEquals("Name DESC, Id ASC", resolve(r, "Orderby"));
		assertEquals("Name", resolve(r, "Groupby"));
		assertEquals("10|5", resolve(r, "Limit") + "|" + resolve(r, "Offset"));
		// Keys for insert, update, upsert and delete commands give empty text on a SELECT rather
		// than null.
		assertEquals("||||||", resolve(r, "Insertselect") + "|" + resolve(r, "Updateselect") + "|" + resolve(r, "Upsertselect")
				+ "|" + resolve(r, "Deleteselect") + "|" + resolve(r, "Bulkoperationcolumns") + "|"
				+ resolve(r, "Temptablecolumns") + "|" + resolve(r, "Nullupdates"));
		assertEquals("True", resolve(r, "Isschemaonly"));
		assertEquals("False", resolve(new QueryResolver(new SqlCommand(s), null, 1), "Isschemaonly"));
		// An unknown key also gives an empty string.
		assertEquals("", resolve(r, "Foo"));
		// The nineteen keys are exactly those queried above, without Foo.
		assertEquals(19, r.getKeys().length);
		assertTrue(Arrays.asList(r.getKeys()).contains("ResolvedCriteria"));
		assertEquals("_query", r.getSuffix());
		assertEquals("", r.resolveDefault("Table", "x"));

		// r was built before this change yet reports the join, so it reads the command at each
		// lookup. A TableFilter on the table makes it a join, and Jointable is the filter's table.
		s.setTable(TableName.copyOf(table("Account")).setFilter(new TableFilter(table("B"))).build());
		assertEquals("True|B", resolve(r, "Isjoin") + "|" + resolve(r, "Jointable"));
		// Text parsed without a model takes its type from the first keyword despite the leading
		// space; Query returns the text untouched and Table is empty.
		SqlCommand text = SqlCommand.parse(" select 1");
		assertEquals(SqlCommandType.SELECT, text.getType());
		assertEquals(" select 1|", resolve(new QueryResolver(text, null, 2), "Query") + "|" + resolve(new QueryResolver(text, null, 2), "Table"));
	}

	@Test
	public void resolveCommandKeywords() throws Exception {
		// The second source column is a NULL constant, which is what the Nullupdates key reports
		// against.
		SelectCommand source = select(table("S"), null, col(null, "a"), new ConstantNode(TypedValue.nullValue()));
		InsertCommand insert = new InsertCommand(null);
		UpdateCommand update = new UpdateCommand(null);
		DeleteCommand delete = new DeleteCommand(null);
		UpsertCommand upsert = new UpsertCommand(null);
		// Every command gets the same table and the targets a and b, and all four share one source
		// select object.
		for (BaseCommand c : new BaseCommand[] { insert, update, delete, upsert }) {
			c.setTable(table("T"));
			c.getColumns().addAll(list(col(null, "a"), col(null, "b")));
			c.setSelect(source);
		}
		QueryResolver r = new QueryResolver(new SqlCommand(insert), null, 0);
		assertEquals("INSERT INTO T (a, b) SELECT a, NULL FROM S", resolve(r, "Insertselect"));
		// For an insert, Bulkoperationcolumns lists the targets, Temptablecolumns lists the source
		// columns, and Nullupdates stays empty.
		assertEquals("|a, b|a, NULL|", resolve(r, "Updateselect") + "|" + resolve(r, "Bulkoperationcolumns") + "|"
				+ resolve(r, "Temptablecolumns") + "|" + resolve(r, "Nullupdates"));
		assertEquals("", resolve(r, "Groupby"));
		r = new QueryResolver(new SqlCommand(update), null, 0);
		// Update and upsert report b as the null update, since b sits opposite the NULL source
		// column; insert and delete leave Nullupdates empty.
		assertEquals("UPDATE T SET (a, b) = (SELECT a, NULL FROM S)|b",
				resolve(r, "Updateselect") + "|" + resolve(r, "Nullupdates"));
		r = new QueryResolver(new SqlCommand(upsert), null, 0);
		assertEquals("UPSERT INTO T (a, b) SELECT a, NULL FROM S|b|a, b",
				resolve(r, "Upsertselect") + "|" + resolve(r, "Nullupdates") + "|" + resolve(r, "Bulkoperationcolumns"));
		r = new QueryResolver(new SqlCommand(delete), null, 0);
		// The delete matches rows by tuple against the select, and its bulk columns are the source
		// columns a, NULL rather than the targets.
		assertEquals("DELETE FROM T WHERE (a, NULL) IN (SELECT a, NULL FROM S)|a, NULL|",
				resolve(r, "Deleteselect") + "|" + resolve(r, "Bulkoperationcolumns") + "|" + resolve(r, "Nullupdates"));
		assertEquals(SqlCommandType.DELETE, new SqlCommand(delete).getType());
	}

	static TypedValue apply(OperatorType op, TypedValue l, TypedValue r) {
		return BinaryOperation.applyOperator(op, l, r);
	}

	static TypedValue n(String s) {
		return new TypedValue(ValueType.NUMBER, s);
	}

	static TypedValue s(String s) {
		return new TypedValue(ValueType.STRING, s);
	}

	@Test
	public void constantFolding() {
		// Results of 7 op 2, indexed in OperatorType.values() order (+ - * / % || &), so adding or
		// reordering constants needs this array changed to match. CONCAT keeps the source text,
		// giving 72. & gives 2.0, since 7 & 2 bitwise is 2.
		String[] expected = { "9.0", "5.0", "14.0", "3.5", "1.0", "72", "2.0" };
		OperatorType[] ops = OperatorType.values();
		StringBuilder symbols = new StringBuilder();
		for (int i = 0; i < ops.length; i++) {
			TypedValue v = apply(ops[i], n("7"), n("2"));
			assertEquals(ops[i].name(), expected[i], v.asString(null));
			assertEquals(ops[i] == OperatorType.CONCAT ? ValueType.STRING : ValueType.NUMBER, v.getType());
			// Null operands are enough to read the operator symbol, which here depends only on the
			// operator type.
			symbols.append(new BinaryOperation(ops[i], null, null).getOperatorSymbol());
		}
		assertEquals("+-*/%||&", symbols.toString());
		// PLUS joins two strings, but a numeric-looking string beside a number is added: "1" + 2
		// gives 3.0.
		assertEquals("abcd", apply(OperatorType.PLUS, s("ab"), s("cd")).asString(null));
		assertEquals("3.0", apply(OperatorType.PLUS, s("1"), n("2")).asString(null));
		// CONCAT writes a number from its text, so 1 stays 1 rather than 1.0.
		assertEquals("1x", apply(OperatorType.CONCAT, n("1"), s("x")).asString(null));
		// A string that is not a number counts as 0 in arithmetic: "abc" * 5 gives 0.0.
		assertEquals("0.0", apply(OperatorType.MULTIPLY, s("abc"), n("5")).asString(null));
		// A missing operand or a NULL value makes the result NULL, even for CONCAT.
		assertEquals(ValueType.NULL, apply(OperatorType.PLUS, null, n("1")).getType());
		assertEquals(ValueType.NULL, apply(OperatorType.CONCAT, s("a"), TypedValue.nullValue()).getType());
		try {
			// Division by zero throws with this exact message, whereas modulus by zero returns
			// NaN.
			apply(OperatorType.DIVIDE, n("1"), n("0"));
			fail();
		} catch (RuntimeException e) {
			assertEquals("Divide by zero.", e.getMessage());
		}
		assertEquals("NaN", apply(OperatorType.MODULUS, n("1"), n("0")).asString(null));

		BinaryOperation sum = new BinaryOperation(OperatorType.PLUS, num(2), new BinaryOperation(OperatorType.MULTIPLY, num(3), num(4)));
		// isConstant checks the whole tree, so the nested 2 + (3 * 4) folds to 14.0.
		assertTrue(sum.isConstant());
		assertEquals("14.0", sum.evaluate().asString(null));
		BinaryOperation withColumn = new BinaryOperation(OperatorType.PLUS, num(2), col(null, "x"));
		assertFalse(withColumn.isConstant());
		// A tree holding a column is not constant and evaluates to NULL instead of throwing; a
		// null child also makes the tree non-constant.
		assertEquals(ValueType.NULL, withColumn.evaluate().getType());
		assertFalse(new BinaryOperation(OperatorType.PLUS, num(2), null).isConstant());
	}

	@Test
	public void mapTableNames() throws Exception {
		try (Connection c = h2("map")) {
			// H2 upper-cases the unquoted name, and the table lands in schema PUBLIC of the
			// database MAP.
			c.createStatement().execute("CREATE TABLE T(ID INT)");
			ConnectionBase conn = new ConnectionBase(c);
			// Four qualifier forms: the table name, catalog with an empty schema plus a
			// firstIndex, an alias, and none.
			ColumnNode plain = col("T", "ID"), catalogOnly = col("MAP..T", "ID"), alias = col("a", "ID"), bare = col(null, "ID");
			catalogOnly.firstIndex = "2";
			ExpressionNode on = new BinaryExpr("=", alias, bare);
			TableRefNode ref = new TableRefNode(TableName.withParts("MAP", "PUBLIC", "U").setPrefix("x").build(), "x", on, "NOLOCK");
			SelectCommand s = new SelectCommand(list(plain, catalogOnly), on, null,
					list(ref, new SimpleTableNode(TableName.withParts("MAP", "PUBLIC", "V").build())), null, false,
					TableName.withParts("MAP", "PUBLIC", "T").setPrefix("t").build(), null, false, null, null, false, null);
			// Rewriting happens in place, and the same SelectCommand comes back.
			assertSame(s, new TableNameMapper(conn, false, true).rewrite(s));
			// The catalog is dropped from the FROM table while its alias t stays.
			assertEquals("PUBLIC.T|t", s.getTableName().render() + "|" + s.getTableName().getDefaultValue());
			TableRefNode mapped = (TableRefNode) s.getJoins().get(0);
			// A mapped join is a new TableRefNode that keeps alias and hints but shares the
			// original join condition object.
			assertNotSame(ref, mapped);
			assertEquals("PUBLIC.U|x|NOLOCK", mapped.getTable().render() + "|" + mapped.getAlias() + "|" + mapped.getHints());
			assertSame(on, mapped.getJoinCondition());
			assertEquals("PUBLIC.V", s.getJoins().get(1).getTable().render());
			// A qualifier naming the table becomes PUBLIC.T. MAP..T becomes the full three-part
			// name, with its firstIndex 2 replaced by T. Alias and unqualified columns are
			// untouched.
			assertEquals("PUBLIC.T||", plain.table + "|" + plain.firstIndex + "|" + plain.secondIndex);
			assertEquals("MAP.PUBLIC.T|T|", catalogOnly.table + "|" + catalogOnly.firstIndex + "|" + catalogOnly.secondIndex);
			assertEquals("a", alias.table);
			assertNull(bare.table);

			TableName t = TableName.withParts("MAP", "PUBLIC", "T").build();
			// With both flags false the mapper reduces the name to T; with both true it returns
			// the very same TableName.
			assertEquals("T", ((SelectCommand) new DefaultTableNameMapper(conn, false, false).rewrite(select(t, null))).getTableName().render());
			assertSame(t, ((SelectCommand) new DefaultTableNameMapper(conn, true, true).rewrite(select(t, null))).getTableName());
		}
	}

	@Test
	public void detectCdsCalls() throws Exception {
		// These static sets keep their entries after this test. The getsynclog case below shows
		// function names match without regard to case.
		CdsFunctions.FUNCTIONS.add("GetSyncLog");
		CdsFunctions.ALIASES.add("SyncLog");
		CdsFunctions.STATEMENTS.add("RunSync");
		String clean = "";
		// Registered function, alias or statement names make isClean false, also when wrapped in a
		// nested join or listed as a join table, while Account and Other stay clean.
		for (SqlElement e : new SqlElement[] { select(table("getsynclog"), null), select(table("SyncLog"), null),
				new CallStatement("RunSync", null), select(table("Account"), null), new CallStatement("Other", null),
				select(TableName.nestedJoin(table("GetSyncLog")).build(), null),
				new SelectCommand(null, null, null, list(new SimpleTableNode(table("GetSyncLog"))), null, false, table("Account"), null, false, null, null, false, null) }) {
			// A fresh visitor per element keeps one element's result from carrying into the next.
			CdsVisitor v = new CdsVisitor();
			v.rewrite(e);
			clean += v.isClean() + " ";
		}
		assertEquals("false false false true true false false ", clean);
	}

	@Test
	public void primaryKeyClause() throws Exception {
		PrimaryKeyConstraint pk = new PrimaryKeyConstraint(null);
		pk.setTable(table("Orders"));
		// The flag marks key columns, so only id and code go into the key, in list order.
		ObjectList<ColumnSpec> cols = list(new ColumnSpec("id", true), new ColumnSpec("name", false), new ColumnSpec("code", true));
		String clause = pk.createConstraint(cols);
		// The name is pk_, then the first 8 characters of the hash of table name, underscore and
		// quoted key list, then 8 hex digits that differ from call to call.
		String hash = StringUtils.hash("Orders_\"id\", \"code\"").substring(0, 8);
		assertTrue(clause, clause.matches("CONSTRAINT pk_" + hash + "_[0-9a-f]{8} PRIMARY KEY\\(\"id\", \"code\"\\)"));
		assertNotEquals(clause, pk.createConstraint(cols));
		// With no key columns the clause is null.
		assertNull(pk.createConstraint(list(new ColumnSpec("name", false))));
		try (Connection c = h2("pk")) {
			// The clause must be valid H2 DDL, yielding two primary-key rows for the two columns.
			c.createStatement().execute("CREATE TABLE \"Orders\" (\"id\" INT, \"name\" VARCHAR(9), \"code\" INT, " + clause + ")");
			ResultSet rs = c.getMetaData().getPrimaryKeys(null, null, "Orders");
			assertTrue(rs.next() && rs.next());
		}
	}

	/**
	 * Counts the before and after hooks and keeps the last prepared statement, so tests can check
	 * it was closed.
	 */
	static class CountingConnection extends ConnectionBase {
		int before, after;
		PreparedStatement prepared;

		CountingConnection(Connection c) {
			super(c);
		}

		@Override
		public void beforeQuery(TableName table, QueryOptions options) {
			before++;
		}

		@Override
		public void afterQuery(TableName table, QueryOptions options) {
			after++;
		}

		@Override
		public PreparedStatement prepare(TableName table, ColumnDef[] columns, Integer[] indexes) throws java.sql.SQLException {
			return prepared = super.prepare(table, columns, indexes);
		}
	}

	@Test
	public void upsertRows() throws Exception {
		try (Connection c = h2("up")) {
			// T keys on ID and starts with row 1, old; L has no key.
			c.createStatement().execute("CREATE TABLE T(ID INT PRIMARY KEY, NAME VARCHAR(20)); INSERT INTO T VALUES (1, 'old');"
					+ "CREATE TABLE L(NAME VARCHAR(20))");
			CountingConnection conn = new CountingConnection(c);
			List<String> log = new ArrayList<>();
			// The proxy answers every StatusLogger method by logging its first three arguments, so
			// each call must pass at least three.
			conn.logger = (StatusLogger) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] { StatusLogger.class },
					(p, m, a) -> log.add(a[0] + " " + a[1] + ": " + a[2]));
			ColumnDef[] cols = { new ColumnDef("ID", true), new ColumnDef("NAME", false) };
			QueryOptions options = new QueryOptions();
			// A negative offset still writes every row, and the option is left as set.
			options.offset = -5;
			options.traceTag = "up";
			// Row 1 is overwritten and row 2 inserted, matched on the key column ID, with one
			// count per row.
			QueryResult result = new UpsertQuery(conn, null, 0).execute(
					new QueryRequest(Arrays.asList(new Object[] { 1, "a" }, new Object[] { 2, "b" })), table("T"), cols, null, options);
			assertEquals(2, result.counts.length);
			assertEquals("1=a;2=b;", rows(c, "SELECT * FROM T ORDER BY ID"));
			// Auto-commit is back on and the prepared statement is closed once the batch ends.
			assertTrue(c.getAutoCommit() && conn.prepared.isClosed());
			// Entries read level, tag and message: the upsert preparation, then begin and end
			// under the traceTag up.
			assertEquals("[4 Upsert (ANSI): Preparing upsert statement., 4 up: begin, 4 up: end]", log.toString());
			assertEquals(-5, options.offset);

			log.clear();
			// Offset 1 skips the first row. The third row's ID x fails the INT column, so the
			// whole batch, row 3 included, is rolled back.
			options.offset = 1;
			try {
				new UpsertQuery(conn, null, 0).execute(new QueryRequest(Arrays.asList(new Object[] { 9, "skipped" },
						new Object[] { 3, "c" }, new Object[] { "x", "bad" })), table("T"), cols, null, options);
				fail();
			} catch (Exception e) {
				// afterQuery runs even on failure, which makes two calls over both executes, and
				// the failure is logged at level 1.
				assertEquals(2, conn.after);
				assertTrue(log.get(2), log.get(2).startsWith("1 up: failed: "));
			}
			assertEquals("1=a;2=b;", rows(c, "SELECT * FROM T ORDER BY ID"));
			assertTrue(c.getAutoCommit() && conn.prepared.isClosed());

			options.offset = 0;
			// With indexes {1}, only the second column definition, NAME, takes each one-element
			// row; L has no key, so both identical rows are kept.
			new UpsertQuery(conn, null, 0).execute(new QueryRequest(Arrays.asList(new Object[] { "x" }, new Object[] { "x" })),
					table("L"), new ColumnDef[] { cols[0], new ColumnDef("NAME", false) }, new Integer[] { 1 }, options);
			assertEquals("x=null;x=null;", rows(c, "SELECT NAME, NULL FROM L"));
		}
	}

	@Test
	public void nodesHoldCloneAndRender() throws Exception {
		NamedNode named = new NamedNode("lbl", null);
		named.setTable(table("T"));
		// A clone keeps the label and the table.
		NamedNode namedCopy = (NamedNode) named.clone();
		assertEquals("lbl|T", namedCopy.getLabel() + "|" + namedCopy.getName());

		UpsertCommand upsert = new UpsertCommand(null);
		upsert.setSelect(select(table("S"), null));
		upsert.getColumns().add(col(null, "a"));
		UpsertCommand upsertCopy = (UpsertCommand) upsert.clone();
		assertEquals(SqlCommandType.UPSERT, new SqlCommand(upsertCopy).getType());
		// A cloned upsert shares the source select but owns its own column list, so clearing the
		// copy leaves the original's one column.
		assertSame(upsert.getSelect(), upsertCopy.getSelect());
		upsertCopy.getColumns().clear();
		assertEquals(1, upsert.getColumns().size());

		SelectCommand s = select(table("Account"), new BinaryExpr("=", col(null, "Name"), new ConstantNode(new TypedValue(ValueType.STRING, "O'Neil"))),
				col(null, "Id"));
		// With no dialect, identifiers are unquoted and a single quote inside a string literal is
		// doubled.
		assertEquals("SELECT Id FROM Account WHERE Name = 'O''Neil'", new ContextStringEvaluator(null).evaluate(s));
		CallStatement call = new CallStatement("RunSync", null);
		call.getColumns().addAll(list(col(null, "Id"), num(2)));
		// Call arguments render as expressions, the number as 2.0.
		assertEquals("CALL RunSync(Id, 2.0)", new SqlCommand(call).getText());
		// A null column list renders as SELECT *, and the join as JOIN table AS alias ON
		// condition.
		SelectCommand joined = new SelectCommand(null, null, null, list(new TableRefNode(TableName.withParts(null, null, "Customers").setPrefix("c").build(),
				"c", new BinaryExpr("=", col("Orders", "CustId"), col("c", "Id")), null)), null, false, table("Orders"), null, false, null, null, false, null);
		assertEquals("SELECT * FROM Orders JOIN Customers AS c ON Orders.CustId = c.Id", new ContextStringEvaluator(null).evaluate(joined));
		SqlDialect brackets = SqlDialect.DEFAULT.copy();
		brackets.quoteStart = '[';
		brackets.quoteEnd = ']';
		// The sixth argument true adds DISTINCT; the nested query renders in parentheses with its
		// name as alias.
		SelectCommand outer = new SelectCommand(list(col("q", "Order Id"), new FunctionNode("COUNT", list(new WildcardItem()))), null, null,
				null, null, true, TableName.nestedQuery(s).withName("q").build(), null, false, null, null, false, null);
		ContextStringEvaluator evaluator = new ContextStringEvaluator(brackets);
		// Changing quoteEnd after the evaluator is built does not reach its output, which still
		// closes with ]. Only the name with a space is quoted.
		brackets.quoteEnd = '"';
		assertEquals("SELECT DISTINCT q.[Order Id], COUNT(*) FROM (SELECT Id FROM Account WHERE Name = 'O''Neil') AS q",
				evaluator.evaluate(outer));
		// copy() gave a separate dialect, so DEFAULT keeps its own quote character.
		assertEquals("\"", "" + SqlDialect.DEFAULT.quoteEnd);
	}
}
