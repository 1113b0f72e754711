/*
 * Writes .rsb scripts into a temporary folder and runs them through Connection.openRequest and
 * ResourceLoader.visit, which is how a caller runs a request. A writer receives the header, each
 * pushed item and the footer. run() returns what JsonWriter produced, and pushed() gathers a few
 * values from each item with a capturing BaseWriter. error() turns the DriverException a script
 * raises into "code: message", so parse, keyword and validation failures can be compared as text.
 * Further tests cover loading scripts from a class path resource, a jar, the compiled cache, a
 * database and a workbook. The rest cover Connection settings, its static state, request data and
 * RssItem.
 */
package MideNia;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.PreparedStatement;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.jar.JarOutputStream;
import java.util.zip.ZipEntry;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ScriptEngineTest {

	@Rule
	public TemporaryFolder dir = new TemporaryFolder();

	/** Opens a request as a caller does, runs the script at the path and returns the response. */
	private String run(BaseWriter writer, String connection, String dsn, String path, Map input) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// A query string on the path, such as "?q=2", becomes input along with the map.
		RequestContext context = new Connection(connection, dsn).openRequest(new Command(path), null, out, writer, 0).getContext();
		Connection.addInputParams(context, input);
		writer.writeHeader(context);
		new ResourceLoader(context, path).visit(context, false);
		writer.writeFooter(context);
		return out.toString(StandardCharsets.UTF_8);
	}

	private String file(String name, String text) throws Exception {
		File f = new File(dir.getRoot(), name);
		Files.write(f.toPath(), text.getBytes(StandardCharsets.UTF_8));
		return f.getPath();
	}

	/** The title, name and enum value of each pushed item, in order. */
	private String pushed(String dsn, String path) throws Exception {
		StringBuilder b = new StringBuilder();
		run(new BaseWriter() {
			@Override
			public void writeRecord(RequestContext context, RequestInput item) {
				for (String n : new String[] { "rss:title", "name", "_value" })
					if (item.getValue(n) != null)
						b.append(item.getValue(n)).append(' ');
			}
		}, "", dsn, path, null);
		return b.toString().trim();
	}

	private String pushed(String script) throws Exception {
		// Every call reuses s.rsb and overwrites the previous script.
		return pushed(null, file("s.rsb", script));
	}

	private String error(String script) throws Exception {
		try {
			pushed(script);
		} catch (DriverException e) {
			return e.getErrorCode() + ": " + e.getMessage();
		}
		// Reached only when the script ran without an error, which fails the test. The return
		// statement is there only to satisfy the compiler.
		fail("no error");
		return null;
	}

	@Test
	public void scriptPushesItemsAsJson() throws Exception {
		Map input = new HashMap();
		input.put("tags", Arrays.asList("x", "y"));
		String path = file("hello.rsb", "Hi\n<rsb:setm item=\"user\">name = bob</rsb:setm>\n"
			+ "<rsb:push item=\"user\" title=\"T\"/>\n<api:push>Text</api:push>");
		// The first item has the user values and the title. The <api:push> body text becomes
		// rss:description. The tags list is written as a JSON array, and q comes from the query
		// string. The text "Hi" outside the tags is not in the output.
		assertEquals("{\"items\":[{\"name\":\"bob\",\"rss:title\":\"T\"},\n"
			+ "{\"name\":\"bob\",\"q\":\"2\",\"tags\":[\"x\",\"y\"],\"rss:description\":\"Text\"}]}",
			run(new JsonWriter(), "", null, path + "?q=2", input));
		// A script that pushes nothing still yields an empty items array, and options=addparen
		// wraps the whole document in parentheses.
		assertEquals("{\"items\":[]}", run(new JsonWriter(), "", null, file("e.rsb", "Hi"), null));
		assertEquals("({\"items\":[]})", run(new JsonWriter(), "options=addparen", null, file("e.rsb", "Hi"), null));
	}

	@Test
	public void jsonWriterColumnsAndEscaping() throws Exception {
		JsonWriter writer = new JsonWriter();
		writer.setColumnAlias("a", "A");
		// The name a is written as its alias A. The quote, the "/" after "<", the control
		// character U+001F and U+2028 are escaped. Giving b twice, as b and b#, makes a two-value
		// array. With ex_non_rss the title "t" does not appear.
		String path = file("j.rsb", "<rsb:setm>a = x\"y</z\u001f\u2028\nb = 1\nb# = 2</rsb:setm><rsb:push title=\"t\"/>");
		assertEquals("{\"items\":[{\"A\":\"x\\\"y<\\/z\\u001f\\u2028\",\"b\":[\"1\",\"2\"]}]}",
			run(writer, "options=ex_non_rss", null, path, null));
	}

	@Test
	public void setmSetsValues() throws Exception {
		// ns="x" prefixes the unqualified names, and y:c keeps its own prefix. The '''…''' form
		// keeps the blank line inside the value, and double quotes around q are removed.
		assertEquals("{\"items\":[{\"x:a\":\"1\\n\\n2\",\"x:b\":\"q\",\"y:c\":\"3\"}]}", run(new JsonWriter(), "", null,
			file("s.rsb", "<rsb:setm item=\"u\" ns=\"x\">\na = '''1\n\n2'''\nb = \"q\"\ny:c = 3\n</rsb:setm><rsb:push item=\"u\"/>"), null));
		assertEquals("rsb:setm: Unknown attribute \"foo\".", error("<rsb:setm foo=\"x\">a=1</rsb:setm>"));
		assertEquals("rsb:setm: Invalid set code: \"=x\".", error("<rsb:setm>=x</rsb:setm>"));
	}

	@Test
	public void ifTestsItemsAndExpressions() throws Exception {
		// Test i pushes title i when true and "no" + i otherwise. For example, name is "Bob", so
		// equals "bob" is false (no0) but equalsIgnoreCase is true (1); age 9 is less than 10 (4);
		// the empty e fails hasvalue (no6).
		String u = "<rsb:setm item=\"u\">name = Bob\nage = 9\ne =\n</rsb:setm>";
		String[] tests = { "attr=\"u.name\" value=\"bob\" operator=\"equals\"", "attr=\"u.name\" value=\"bob\" operator=\"equalsIgnoreCase\"",
			"attr=\"u.name\" value=\"bob\" operator=\"notequals\"", "attr=\"u.name\" value=\"bob\" operator=\"notequalsignorecase\"",
			"attr=\"u.age\" value=\"10\" operator=\"lessthan\"", "attr=\"u.name\" value=\"Al\" operator=\"greaterthan\"",
			"attr=\"u.e\" operator=\"hasvalue\"", "attr=\"u.zz\" operator=\"null\"", "item=\"u\" attr=\"name\"", "exp=\"abc\"", "exp=\"false\"",
			"exp='10 &gt; 9 && \"b\" >= \"a\" && !(1 != 1.0)'", "exp=\"2 <= 1 || 10 < 9 || 'Bob' == bob\"" };
		StringBuilder script = new StringBuilder(u);
		for (int i = 0; i < tests.length; i++)
			script.append("<rsb:if " + tests[i] + "><rsb:push item=\"u\" title=\"" + i + "\"/>"
				+ "<rsb:else><rsb:push item=\"u\" title=\"no" + i + "\"/></rsb:else></rsb:if>");
		assertEquals("no0 Bob 1 Bob 2 Bob no3 Bob 4 Bob 5 Bob no6 Bob 7 Bob 8 Bob 9 Bob no10 Bob 11 Bob no12 Bob", pushed(script.toString()));
		assertEquals("rsb:if: Attribute 'attr' or 'exp' must be specified for rsb:if.", error("<rsb:if value=\"x\"/>"));
		assertEquals("rsb:if: Attribute nobody.name does not exist, only null and notnull operators can be evaluated.",
			error("<rsb:if attr=\"nobody.name\" value=\"x\" operator=\"equals\"/>"));
		assertEquals("rsb:if: The value 'null' against which the attribute 'name' was being compared evaluates to null.",
			error(u + "<rsb:if attr=\"u.name\" operator=\"equals\"/>"));
		assertEquals("rsb:if: The attribute 'zz' does not exist.", error(u + "<rsb:if attr=\"u.zz\" operator=\"equals\"/>"));
		assertEquals("rsb:if: The attribute 'name' has more than one value. It cannot be compared with a single value.",
			error(u + "<rsb:setm item=\"u\">name# = Al</rsb:setm><rsb:if attr=\"u.name\" value=\"Al\" operator=\"equals\"/>"));
		// The position in the parse error counts from the start of the expression text "(1 < 2".
		assertEquals("rsb:if: Cannot parse expression: (1 < 2. Error: Missing ')' at position 7.", error("<rsb:if exp=\"(1 < 2\"/>"));
	}

	@Test
	public void callEnumLastAndRegisteredKeywords() throws Exception {
		String people = file("people.rsb", "<rsb:setm item=\"p\">name = ann</rsb:setm><rsb:push item=\"p\"/>"
			+ "<rsb:setm item=\"p\">name = bob</rsb:setm><rsb:push item=\"p\"/><rsb:setm item=\"p\">name = cid</rsb:setm><rsb:push item=\"p\"/>");
		// The loop over people.rsb skips ann with continue, pushes "call" for bob, and stops at
		// cid with break. The expected order shows rsb:last still pushing "last" with cid as the
		// item. rsb:enum over the two values of l.v pushes once for a and once for b, and its
		// rsb:last runs once, with b.
		assertEquals("call bob last cid enum a enum b end b", pushed("<rsb:call op=\"" + people + "\">"
			+ "<rsb:if attr=\"name\" value=\"ann\" operator=\"equals\" action=\"continue\"/>"
			+ "<rsb:if attr=\"name\" value=\"cid\" operator=\"equals\" action=\"break\"/>"
			+ "<rsb:push title=\"call\"/><rsb:last><rsb:push title=\"last\"/></rsb:last></rsb:call>"
			+ "<rsb:setm item=\"l\">v# = a\nv# = b</rsb:setm>"
			+ "<rsb:enum attr=\"l.v\"><rsb:push title=\"enum\"/><rsb:last><rsb:push title=\"end\"/></rsb:last></rsb:enum>"));
		assertEquals("rsb:last: rsb:last can only be within rsb:call or rsb:enum.", error("<rsb:if attr=\"x\"><rsb:last/></rsb:if>"));
		// The registry is static, so after this the tag <people/> runs people.rsb in every later
		// script.
		Connection.getRegistry().put("people", new ResourceLoader(null, people));
		assertEquals("ann bob cid", pushed("<people/>"));
	}

	@Test
	public void validateRequiresItemsAndAttributes() throws Exception {
		// <assert> works like rsb:validate, and its errors carry "assert" as the code.
		String u = "<rsb:setm item=\"u\">name = bob</rsb:setm><rsb:validate attr=\"u.name\"/><assert item=\"u\"/>";
		assertEquals("rsb:validate: The x setting is required.", error(u + "<rsb:validate attr=\"u.x\"/>"));
		// code and message attributes replace the default error code and text.
		assertEquals("E1: Need it", error(u + "<rsb:validate item=\"nobody\" code=\"E1\" message=\"Need it\"/>"));
		assertEquals("assert: The zz setting is required.", error("<assert attr=\"zz\"/>"));
		assertEquals("rsb:validate: Attribute 'item' or 'attr' must be specified for rsb:validate.", error("<rsb:validate code=\"x\"/>"));
	}

	@Test
	public void parseErrors() throws Exception {
		assertEquals("rsb:parse: Could not recognize the keyword 'rsb:foo'. Please verify the keyword name.", error("<rsb:foo/>"));
		assertEquals("rsb:parse: Could not recognize the keyword 'x:foo'. Please verify the keyword name.", error("<x:foo/>"));
		assertEquals("rsb:parse: Missing </rsb:if> for the tag on line 2.", error("\n<rsb:if attr=\"a\">"));
		assertEquals("rsb:parse: Unexpected </rsb:if> on line 1.", error("</rsb:if>"));
		assertEquals("rsb:push: Unknown attribute foo.", error("<rsb:push foo=\"1\"/>"));
		// An unknown attribute name and the option attribute fail with different messages.
		assertEquals("rsb:parse: The keyword 'rsb:push' is not supported.", error("<rsb:push option=\"1\"/>"));
	}

	@Test
	public void loadsFromEverySource() throws Exception {
		File jar = dir.newFile("s.jar");
		try (JarOutputStream out = new JarOutputStream(new FileOutputStream(jar))) {
			out.putNextEntry(new ZipEntry("s/j.rsb"));
			out.write("<rsb:push title=\"jar\"/>".getBytes(StandardCharsets.UTF_8));
		}
		File book = new File(dir.getRoot(), "t.xlsx");
		try (XSSFWorkbook w = new XSSFWorkbook(); FileOutputStream out = new FileOutputStream(book)) {
			w.createSheet().createRow(0).createCell(0).setCellValue("<rsb:push title=\"template\"/>");
			w.write(out);
		}
		String dsn = "jdbc:h2:mem:scripts;DB_CLOSE_DELAY=-1";
		try (java.sql.Connection c = java.sql.DriverManager.getConnection(dsn)) {
			// scripts.sql creates the scripts table. DB_CLOSE_DELAY=-1 keeps the in-memory H2
			// database alive after this connection closes, so the driver can read it later.
			c.createStatement().execute(new String(getClass().getResourceAsStream("/MideNia/scripts.sql").readAllBytes(), StandardCharsets.UTF_8));
			PreparedStatement s = c.prepareStatement("INSERT INTO scripts VALUES (?, ?)");
			s.setString(1, "db.rsb");
			s.setString(2, "<rsb:push title=\"database\"/>");
			s.execute();
		}
		pushed(null, file("c.rsb", "<rsb:push title=\"compiled\"/>"));
		// One script is read from each source: the class path, a jar entry after "!", the compiled
		// cache, the database table reached through the DSN, and the first cell of the workbook.
		assertEquals("resource jar compiled database template", pushed(null, "resource://push.rsb") + " "
			+ pushed(null, "jar://" + jar + "!/s/j.rsb") + " " + pushed(null, "compiled://c.rsb") + " "
			+ pushed(dsn, "database://db.rsb?x=1") + " " + pushed(null, book.getPath()));
		try {
			pushed(null, "compiled://none.rsb");
			fail();
		} catch (DriverException e) {
			assertEquals("Could not find the compiled script none.rsb.", e.getMessage());
		}
	}

	@Test
	public void connectionSettingsAndRequests() throws Exception {
		System.setProperty("platform", "fromDefaults");
		// With no platform in the connection string, the system property supplies it. The value
		// lands in a static field shared by every Connection.
		new Connection("", null);
		assertEquals("fromDefaults", Connection.platform);
		new Connection("platform=google_app_engine;parse_querystring_for_post_request=nope", null);
		System.clearProperty("platform");
		// platform=google_app_engine turns on useNativeJavaCaller, and the value "nope" still
		// leaves parseQueryStringForPost true.
		assertTrue(Connection.useNativeJavaCaller && Connection.parseQueryStringForPost);
		assertEquals("google_app_engine", Connection.platform);

		// openRequest reads request data from the holder, which is cleared right after the two
		// requests so later tests see none.
		RequestHolder.set(new HttpContext(new ServerRequest() {
			public String getMethod() {
				return "POST";
			}

			public String getHeader(String name) {
				return name.equals("X-HTTP-Method") ? "MERGE" : "Agent/1";
			}

			public String getPath() {
				return "/api/a.rsb";
			}
		}));
		// Setting names match regardless of case, as Proxy_Port shows. The protocol list is split
		// at commas and trimmed.
		Connection c = new Connection("proxy_server=p.local;Proxy_Port=3128;ssl_enabled_protocols=TLSv1.2, TLSv1.3", "dsn1");
		RequestContext ctx = c.openRequest(new Command("a.rsb"), null, null, null, 0).getContext();
		RequestContext flagged = c.openRequest(new Command("a.rsb"), null, null, null, 8).getContext();
		RequestHolder.set(null);
		assertEquals("dsn1 p.local 3128 [TLSv1.2, TLSv1.3] /api/a.rsb", ctx.settings.dsn + " " + ctx.settings.proxyServer + " "
			+ ctx.settings.proxyPort + " " + Arrays.toString(ctx.settings.sslEnabledProtocols) + " " + ctx.settings.currentUrl);
		// The X-HTTP-Method header overrides the POST, and both values are lowercased. The meta
		// link is the request path followed by "?@html".
		assertEquals("merge agent/1 /api/a.rsb?@html", ctx.getData().getValue("data:httpmethod") + " "
			+ ctx.getData().getValue("data:useragent") + " " + ctx.getSection("_meta").getValue("rss:link"));
		// A request opened with flag 8 gets no HTTP method in its data.
		assertNull(flagged.getData().getValue("data:httpmethod"));

		Map params = new HashMap();
		params.put("Name", "ann");
		params.put("file", new ByteArrayInputStream(new byte[0]));
		Connection.addInputParams(ctx, params);
		// Input names are lowercased. An InputStream value is not stored as input; it goes into
		// the streams map under a "stream:" prefix.
		assertEquals("ann", ctx.getInput().getValue("name"));
		assertNotNull(ctx.streams.get("stream:file"));

		// A negative index yields no record sets, and a marker type that is not registered yields
		// -1.
		assertNull(Connection.getRecordSets(-1));
		assertEquals(-1, Connection.indexOfType(new ColumnMarker() {
		}));
		ResultItem set = new RssItem(new RequestInput());
		Connection.setRecordSet(set, 1);
		assertSame(set, Connection.getRecordSets(1)[0]);
	}

	@Test
	public void rssItemViewsANode() throws Exception {
		RequestInput node = new RequestInput();
		RssItem item = new RssItem(node, true);
		item.setPrefix("x");
		item.setValue("a", "1");
		item.addValue("a", "2");
		item.setValueAt("b", "v", 0);
		// The prefix x is applied to every name. After addValue, a has two values: index 1 is "2",
		// and toString lists them as x:a#1 and x:a#2.
		assertEquals("2", item.getValueAt("x:a", 1));
		assertEquals("<table><tr><td>x:a#1</td><td>1</td></tr><tr><td>x:a#2</td><td>2</td></tr>"
			+ "<tr><td>x:b</td><td>v</td></tr></table>", item.toString());
		item.removeValue("b");
		// removeValue changes the underlying node, not a copy.
		assertNull(node.getValue("x:b"));
		RequestInput multi = new RequestInput();
		multi.getChildren().add(new RequestInput());
		// copyFrom rejects a source whose node has children when the target's node has none.
		assertEquals("You can only copy from similar items.", assertThrows(DriverException.class,
			() -> new RssItem(new RequestInput(), true).copyFrom(new RssItem(multi))).getMessage());
		try {
			// The one-argument constructor gives a read-only view, so any write throws
			// ReadOnlyException.
			new RssItem(node).setValue("a", "1");
			fail();
		} catch (ReadOnlyException e) {
			// not writable
		}
		assertSame(Outcome.YES, new YesCondition("x").evaluate(null));
	}
}
