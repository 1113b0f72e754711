/*
 * Drives the paged REST reads, the category tree, the task operations and GoogleOAuthConnection
 * against a RestApiStandIn HTTP server started fresh on a free port for each test. open() builds a
 * CallContext the same way a caller does: a connection string aimed at the server, input
 * parameters, and optionally a parsed SELECT. It then runs PagedFetchHandler,
 * PagedRequestProcessor or TaskOperationHandler against it. Assertions check both the returned
 * rows and the server's public state: log holds one "METHOD path[?query] [body]" line per request,
 * and tasks, objects and tokenCalls are read directly.
 */
package MideNia;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** The paged REST reads, the category tree, the download tasks and the OAuth connection against the stand-in. */
public class PagedRestTest {

	private RestApiStandIn server;
	private String base;

	@Before
	public void start() throws Exception {
		// Port 0 picks a free port. The token given here is the only one the server accepts, and
		// it matches OAuthAccessToken in open().
		server = new RestApiStandIn(0, "TEST-TOKEN");
		base = "http://127.0.0.1:" + server.port() + "/";
	}

	@After
	public void stop() {
		server.stop();
	}

	/** Opens a call as a caller does: a connection to the stand-in, the query, the request's inputs. */
	private CallContext open(String settings, BaseNode statement, Object... input) throws Exception {
		// The per-test settings come last, so "OAuthAccessToken=wrong" in a test replaces the
		// valid token. The token tests show that the later value wins.
		String cs = "RestBaseUrl=" + base + ";OAuthAccessToken=TEST-TOKEN;" + settings;
		CallContext ctx = new Connection(cs, null).openRequest(new Command("rest"), null, new ByteArrayOutputStream(), null, 0);
		Map<String, Object> params = new HashMap<>();
		// Inputs come as name/value pairs, so an odd count would index past the end of the array.
		for (int i = 0; i < input.length; i += 2)
			params.put((String) input[i], input[i + 1]);
		Connection.addInputParams(ctx.getContext(), params);
		// Task operations run without a query, so they pass null and no "query" object is set.
		if (statement != null)
			ctx.setObject("query", new SqlCommand(statement));
		return ctx;
	}

	private CallContext tasks(String settings, ExpressionNode where) throws Exception {
		// Tasks are read from the FeedApiUrl base, with rows taken from the "tasks" array of the
		// JSON response.
		return open(settings, select("Tasks", where), "BaseURLType", "FeedApiUrl", "RelativeXpath", "/json/tasks");
	}

	private ResultItem[] tree(String settings, ExpressionNode where) throws Exception {
		// Categories start at the children of the root node. Each row's fields come from the
		// "category" element, and the tree descends through "childCategoryTreeNodes".
		CallContext ctx = open(settings, select("Categories", where), "BaseURLType", "TaxonomyApiUrl", "RelativeXpath",
				"/json/rootCategoryNode/childCategoryTreeNodes", "SubRelativeXpath", "category", "RecursiveChildElement", "childCategoryTreeNodes");
		new PagedRequestProcessor().execute(ctx);
		return ctx.getRows();
	}

	private ResultItem task(String settings, Object... input) throws Exception {
		CallContext ctx = open(settings, null, input);
		new TaskOperationHandler().execute(ctx);
		assertEquals(1, ctx.getRows().length);
		return ctx.getRows()[0];
	}

	private GoogleOAuthConnection connection(String... settings) {
		GoogleOAuthConnection c = new GoogleOAuthConnection(null, null);
		// config() returns an empty string when it accepts a setting, so every setting must be
		// known to the connection.
		for (String s : settings)
			assertEquals("", c.config(s));
		return c;
	}

	private static ExpressionNode eq(String column, Object value) {
		return new BinaryExpr("=", new ColumnNode(null, column), new ConstantNode(new TypedValue(ValueType.STRING, value)));
	}

	private static SelectCommand select(String table, ExpressionNode where) {
		ObjectList<ExpressionNode> all = new ObjectList<>();
		all.add(new ColumnNode(null, "*"));
		// Builds SELECT * FROM table [WHERE where]; the other clauses are left empty.
		return new SelectCommand(all, where, null, null, null, false, TableName.withParts(null, null, table).build(), null, false, null,
				null, false, null);
	}

	/**
	 * Returns null when nothing is thrown, so a caller that reads getMessage() then fails with a
	 * NullPointerException.
	 */
	private static Exception error(ThrowingRunnable r) {
		try {
			r.run();
		} catch (Exception e) {
			return e;
		}
		return null;
	}

	interface ThrowingRunnable {
		void run() throws Exception;
	}

	private List<String> log(String prefix) {
		List<String> r = new ArrayList<>();
		for (String l : server.log)
			if (l.startsWith(prefix))
				r.add(l);
		return r;
	}

	@Test
	public void pagedReadReturnsEveryTaskInPagesOf500() throws Exception {
		// The server holds 1234 tasks. At 500 per page, the reads cover offsets 0, 500 and 1000,
		// and the last page holds 234 rows.
		ResultItem[] rows = tasks("", eq("FeedType", "LMS_ORDER_REPORT")).fetchAll(PagedFetchHandler::new);
		assertEquals(1234, rows.length);
		assertEquals("LMS_ORDER_REPORT|COMPLETED|2024-01-01T00:01:00Z", rows[0].getValue("FeedType") + "|" + rows[0].getValue("Status")
				+ "|" + rows[0].getValue("CreationDate"));
		for (int i = 0; i < rows.length; i++)
			assertEquals("task-" + (i + 1), rows[i].getValue("TaskId"));
		List<String> gets = log("GET /sell/feed/v1/task?");
		assertEquals(3, gets.size());
		// Each page request must carry the page size, its own offset (0, 500, 1000) and the
		// FeedType filter as feed_type.
		for (int i = 0; i < 3; i++)
			assertTrue(gets.get(i), gets.get(i).contains("limit=500") && gets.get(i).contains("offset=" + 500 * i)
					&& gets.get(i).contains("feed_type=LMS_ORDER_REPORT"));
	}

	@Test
	public void pagedReadNeedsAFilterAndTheToken() throws Exception {
		// Without TaskId or FeedType in the WHERE clause, the read fails before any request is
		// sent.
		assertEquals("The query requires at least one of the following columns in the where clause: TaskId, FeedType",
				error(() -> tasks("", null).fetchAll(PagedFetchHandler::new)).getMessage());
		DriverException e = (DriverException) error(() -> tasks("OAuthAccessToken=wrong", eq("FeedType", "LMS_ORDER_REPORT"))
				.fetchAll(PagedFetchHandler::new));
		// The server's error code becomes the DriverException code, and its two message parts are
		// joined with a space.
		assertEquals("1001", e.getErrorCode());
		assertEquals("Invalid access token Invalid access token. Check the value of the Authorization HTTP request header.", e.getMessage());
		// A key filter reads its rows at once, without pages.
		server.log.clear();
		// With the log cleared, the single logged line proves that a TaskId filter makes one
		// request with task_id and no limit or offset.
		ResultItem[] rows = tasks("", eq("TaskId", "task-9")).fetchAll(PagedFetchHandler::new);
		assertEquals(1, rows.length);
		assertEquals("QUEUED", rows[0].getValue("Status"));
		assertEquals(List.of("GET /sell/feed/v1/task?task_id=task-9"), server.log);
	}

	@Test
	public void categoryTreeRereadsTheChildrenDownToMaxDepth() throws Exception {
		// The whole tree comes from one GET. Deeper levels are taken from that response rather
		// than fetched again.
		ResultItem[] rows = tree("CategoryTreeMaxDepth=2", eq("CategoryTreeId", "0"));
		assertEquals(List.of("GET /commerce/taxonomy/v1/category_tree/0"), server.log);
		// The tree has 3 top categories, each with 3 children and 3 grandchildren, so depth 2
		// gives 3 + 9 + 27 = 39 rows.
		assertEquals(39, rows.length);
		// Rows are ordered level by level: 1, 2, 3 fill indexes 0 to 2, then 1.1 and 1.2 take 3
		// and 4, and 3.3.3 ends at index 38.
		ResultItem r = rows[4];
		assertEquals("0|1.2|Category 1.2|2|1", r.getValue("CategoryTreeId") + "|" + r.getValue("CategoryId") + "|"
				+ r.getValue("CategoryName") + "|" + r.getValue("Level") + "|" + r.getValue("ParentId"));
		assertEquals("0", rows[38].getValue("CategoryTreeId"));
		assertEquals("3.3.3", rows[38].getValue("CategoryId"));
	}

	@Test
	public void categoryTreeDepthAndFilter() throws Exception {
		// Depth 0 keeps only the 3 top rows. The default gives 12, the same as depth 1. The value
		// -1 gives all 39 rows, the same as the full depth of 2.
		assertEquals(3, tree("CategoryTreeMaxDepth=0", eq("CategoryTreeId", "0")).length);
		assertEquals(12, tree("", eq("CategoryTreeId", "0")).length);
		assertEquals(39, tree("CategoryTreeMaxDepth=-1", eq("CategoryTreeId", "0")).length);
		assertEquals("The following columns must be given in the WHERE clause: CategoryTreeId.",
				error(() -> tree("", null)).getMessage());
	}

	@Test
	public void createTaskPostsTheBodyAndReadsTheTaskId() throws Exception {
		// CreateOrderTask posts feedType LMS_ORDER_REPORT, with CreationDateFrom as the start of
		// the creation date range. The new id is task-1235 because 1234 tasks already exist.
		ResultItem row = task("", "OperationName", "CreateOrderTask", "BaseURLType", "FeedApiUrl", "CreationDateFrom", "2024-01-01T00:00:00.000Z");
		assertEquals(List.of("POST /sell/feed/v1/order_task {\"feedType\":\"LMS_ORDER_REPORT\",\"schemaVersion\":\"1.0\","
				+ "\"filterCriteria\":{\"creationDateRange\":{\"from\":\"2024-01-01T00:00:00.000Z\"}}}"), server.log);
		assertEquals("True", row.getValue("Success"));
		assertEquals("task-1235", row.getValue("TaskId"));
		assertTrue(row.getValue("Description").startsWith("Successfully created download task."));
	}

	@Test
	public void createTaskReportsTheRefusal() throws Exception {
		ResultItem row = task("", "OperationName", "CreateInventoryTask", "BaseURLType", "FeedApiUrl");
		// A refused creation is reported as a row with Success "False" and the server's message,
		// not thrown.
		assertEquals("False", row.getValue("Success"));
		assertEquals("Missing field feedType The request needs a JSON body with the feedType.", row.getValue("Description"));
		row = task("OAuthAccessToken=wrong", "OperationName", "CreateOrderTask", "BaseURLType", "FeedApiUrl");
		assertEquals("False|Invalid access token Invalid access token. Check the value of the Authorization HTTP request header.",
				row.getValue("Success") + "|" + row.getValue("Description"));
		// Both refusals left the server's task list at its initial 1234.
		assertEquals(1234, server.tasks.size());
		// Without OperationName the handler has no table to act on and throws, using the null
		// operation name in its message.
		assertEquals("The table 'null' is not supported", error(() -> task("", "BaseURLType", "FeedApiUrl")).getMessage());
	}

	@Test
	public void oauthConnectionRefreshesTheTokenOnceAndWritesTheChunks() throws Exception {
		List<String> flags = new ArrayList<>();
		// The listener records the three arguments of each callback as "a/b/c", so their order can
		// be compared below.
		GoogleOAuthConnection c = new GoogleOAuthConnection((ConnectionListener) (t, f, n) -> flags.add(t + "/" + f + "/" + n), null);
		for (String s : new String[] { "OAuthClientId=test-client", "OAuthClientSecret=test-secret", "OAuthRefreshToken=test-refresh",
				"OAuthAccessTokenUrl=" + base + "oauth2/token", "URL=" + base + "storage", "UseOAuth=true" })
			assertEquals("", c.config(s));
		// Only the first n bytes of each buffer are sent: 6 bytes of "hello " and 5 of "world!!",
		// so the stored object is "hello world". The name with a space must survive the URL.
		c.writeChunk("notes.txt", 4, "hello ".getBytes(), 6, true);
		c.writeChunk("my list.txt", 0, "B1".getBytes(), 2, true);
		c.writeChunk("notes.txt", 4, "world!!".getBytes(), 5, false);
		assertEquals("hello world|B1", server.objects.get("notes.txt") + "|" + server.objects.get("my list.txt"));
		// Three writes needed only one token request, so the fetched token is kept and reused.
		assertEquals(1, server.tokenCalls);
		ConnectionItem item = (ConnectionItem) c.getItems().get(0);
		assertTrue(item.authorization.startsWith("at-"));
		assertEquals(c.config("OAuthAccessToken"), item.authorization);
		assertEquals(item.authorization, c.getAccessToken());
		// The item for notes.txt counts both chunks: 6 + 5 = 11 bytes.
		assertEquals(11, item.size);
		assertEquals(List.of("2/4/true", "2/0/true", "2/4/false"), flags);
		// reset forgets the writes and keys, and puts the Google endpoints back.
		c.reset();
		// After reset() the token URL is back to Google's default, and no items remain.
		assertEquals("https://accounts.google.com/o/oauth2/token", c.config("OAuthAccessTokenUrl"));
		assertEquals(0, c.getItems().size());
	}

	@Test
	public void oauthConnectionSettingsAndTokenBranches() throws Exception {
		GoogleOAuthConnection c = connection("AccessKey=ak1", "LogLevel=3");
		assertEquals("ak1|3", c.config("AccessKey") + "|" + c.config("LogLevel"));
		// Unknown names fail with code 202, and the message uses only the part before '='.
		for (String name : new String[] { "ProductToken=x", "NoSuchSetting" }) {
			IoException e = (IoException) error(() -> c.config(name));
			assertEquals(202, e.getCode());
			assertEquals("Unknown config property name \"" + name.split("=")[0] + "\".", e.getMessage());
		}
		// Without a refresh token the token is fetched by the client credentials.
		String url = "OAuthAccessTokenUrl=" + base + "oauth2/token", storage = "URL=" + base + "storage";
		GoogleOAuthConnection fetched = connection("OAuthClientId=test-client", "OAuthClientSecret=test-secret", url, storage);
		// With no refresh token, the token is fetched with the client id and secret. The bytes 0
		// and 255 arrive unchanged.
		fetched.writeChunk("a.bin", 0, new byte[] { 0, (byte) 255 }, 2, true);
		assertArrayEquals(new byte[] { 0, (byte) 255 }, server.objects.get("a.bin").toByteArray());
		assertEquals(1, server.tokenCalls);
		// A bad client secret makes the token request fail with 401, and the server's
		// invalid_client error appears in the message.
		IoException refused = (IoException) error(() -> connection("OAuthClientId=test-client", "OAuthClientSecret=bad", url, storage)
				.writeChunk("b.txt", 0, new byte[1], 1, true));
		assertEquals(401, refused.getCode());
		assertTrue(refused.getMessage().contains("invalid_client"));
		GoogleOAuthConnection denied = connection("OAuthAccessToken=wrong", storage);
		IoException wrong = (IoException) error(() -> denied.writeChunk("c.txt", 0, new byte[1], 1, true));
		assertEquals(401, wrong.getCode());
		assertTrue(wrong.getMessage().contains("Invalid access token"));
		// A write refused with 401 records no item and no key, and stores nothing on the server.
		assertEquals(0, denied.getItems().size() + denied.getKeys().size());
		assertFalse(server.objects.containsKey("b.txt") || server.objects.containsKey("c.txt"));
	}
}
