package MideNia;

// Stand-in for the marketplace's REST APIs, an OAuth 2 token endpoint and a cloud object store (not the
// real services): a JDK HTTP server on 127.0.0.1.
// - POST /oauth2/token: client test-client / test-secret; grant refresh_token (refresh token
//   test-refresh) or client_credentials; a token lives an hour.
// - Every other call needs "Authorization: Bearer <a token it issued, or the fixed TOKEN>", else 401
//   with the APIs' error body ({"errors":[{"errorId","message","longMessage"}]}).
// - GET /sell/feed/v1/task?feed_type=|task_id=&limit=&offset=: 1234 tasks (task-1 ... task-1234,
//   LMS_ORDER_REPORT) and those created, in offset pages (limit 1..500, default 10).
// - POST /sell/feed/v1/order_task or inventory_task with a JSON body: 202 and Location .../task/<id>.
// - GET /commerce/taxonomy/v1/category_tree/0: a tree of three levels, three children a node.
// - PUT /storage/<name> writes an object, POST /storage/<name> appends to it.
// Start: java stubs/RestApiStandIn.java PORT [TOKEN]   (TOKEN defaults to TEST-TOKEN)

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class RestApiStandIn {

	record Task(String id, String feedType, String status, String creationDate) {
	}

	/** A refused call: its status and the error of its reply. */
	static class Fail extends Exception {
		final int status;
		final String body;

		Fail(int status, String body) {
			this.status = status;
			this.body = body;
		}

		Fail(int status, int id, String message, String longMessage) {
			this(status, "{\"errors\":[{\"errorId\":" + id + ",\"message\":" + q(message) + ",\"longMessage\":" + q(longMessage) + "}]}");
		}
	}

	final HttpServer server;
	/** The valid tokens and when each expires. */
	final Map<String, Long> tokens = new ConcurrentHashMap<>();
	final List<Task> tasks = Collections.synchronizedList(new ArrayList<>());
	final Map<String, ByteArrayOutputStream> objects = new ConcurrentHashMap<>();
	/** "METHOD uri [body]" of each call but the token requests, in order. */
	final List<String> log = Collections.synchronizedList(new ArrayList<>());
	int tokenCalls;

	public static void main(String[] args) throws Exception {
		RestApiStandIn s = new RestApiStandIn(Integer.parseInt(args[0]), args.length > 1 ? args[1] : "TEST-TOKEN");
		System.out.println("REST stand-in at http://127.0.0.1:" + s.port() + "/ (token endpoint /oauth2/token, objects /storage)");
	}

	public RestApiStandIn(int port, String token) throws IOException {
		tokens.put(token, Long.MAX_VALUE);
		Instant start = Instant.parse("2024-01-01T00:00:00Z");
		for (int i = 1; i <= 1234; i++)
			tasks.add(new Task("task-" + i, "LMS_ORDER_REPORT", i % 3 == 0 ? "QUEUED" : "COMPLETED", start.plusSeconds(60L * i).toString()));
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", this::handle);
		server.start();
	}

	public int port() {
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	void handle(HttpExchange x) throws IOException {
		String path = x.getRequestURI().getPath(), method = x.getRequestMethod();
		byte[] body = x.getRequestBody().readAllBytes();
		try {
			if (path.equals("/oauth2/token")) {
				token(x, form(new String(body, StandardCharsets.UTF_8)));
				return;
			}
			log.add(method + " " + x.getRequestURI() + (body.length > 0 ? " " + new String(body, StandardCharsets.UTF_8) : ""));
			String auth = x.getRequestHeaders().getFirst("Authorization");
			Long expires = auth == null || !auth.startsWith("Bearer ") ? null : tokens.get(auth.substring(7));
			if (expires == null || expires < System.currentTimeMillis())
				throw new Fail(401, 1001, "Invalid access token", "Invalid access token. Check the value of the Authorization HTTP request header.");
			if (method.equals("GET") && path.equals("/sell/feed/v1/task"))
				reply(x, 200, tasks(form(x.getRequestURI().getRawQuery())), null);
			else if (method.equals("POST") && path.matches("/sell/feed/v1/(order|inventory)_task"))
				reply(x, 202, "", "http://127.0.0.1:" + port() + "/sell/feed/v1/task/" + createTask(new String(body, StandardCharsets.UTF_8)));
			else if (method.equals("GET") && path.equals("/commerce/taxonomy/v1/category_tree/0"))
				reply(x, 200, "{\"categoryTreeId\":\"0\",\"categoryTreeVersion\":\"1\",\"rootCategoryNode\":" + node("0", 0, null) + "}", null);
			else if (path.startsWith("/storage/") && (method.equals("PUT") || method.equals("POST")))
				reply(x, 200, store(path.substring(9), body, method.equals("PUT")), null);
			else
				throw new Fail(404, 2001, "Resource not found", "The resource " + path + " does not exist.");
		} catch (Fail f) {
			reply(x, f.status, f.body, null);
		}
	}

	/** Issues a token for a known client: with its refresh token, or by its credentials. */
	void token(HttpExchange x, Map<String, String> f) throws IOException, Fail {
		synchronized (this) {
			tokenCalls++;
		}
		// Client credentials are read only from the form body. OAuth 2 requires servers to also
		// accept them by HTTP Basic, and a request sending them that way gets invalid_client here.
		if (!"test-client".equals(f.get("client_id")) || !"test-secret".equals(f.get("client_secret")))
			throw new Fail(401, "{\"error\":\"invalid_client\",\"error_description\":\"The OAuth client was not found.\"}");
		String grant = f.get("grant_type");
		// Only the refresh_token and client_credentials grants are taken. An authorization_code
		// grant, standard in OAuth 2, gets invalid_grant here.
		if (!"client_credentials".equals(grant) && !("refresh_token".equals(grant) && "test-refresh".equals(f.get("refresh_token"))))
			throw new Fail(400, "{\"error\":\"invalid_grant\",\"error_description\":\"Bad Request\"}");
		String token = "at-" + UUID.randomUUID();
		tokens.put(token, System.currentTimeMillis() + 3600_000);
		reply(x, 200, "{\"access_token\":" + q(token) + ",\"expires_in\":3599,\"token_type\":\"Bearer\"}", null);
	}

	/** One page of the tasks of a feed type (or the one of an id). */
	String tasks(Map<String, String> query) throws Fail {
		String type = query.get("feed_type"), id = query.get("task_id");
		if (type == null && id == null)
			throw new Fail(400, 160001, "Missing parameter", "Either feed_type or task_id is required.");
		int limit = Integer.parseInt(query.getOrDefault("limit", "10")), offset = Integer.parseInt(query.getOrDefault("offset", "0"));
		if (limit < 1 || limit > 500 || offset < 0)
			throw new Fail(400, 160002, "Invalid limit or offset", "The limit must be 1 to 500 and the offset not negative.");
		List<Task> found = new ArrayList<>();
		synchronized (tasks) {
			for (Task t : tasks)
				if ((type == null || t.feedType().equals(type)) && (id == null || t.id().equals(id)))
					found.add(t);
		}
		StringBuilder b = new StringBuilder("{\"total\":" + found.size() + ",\"limit\":" + limit + ",\"offset\":" + offset + ",\"tasks\":[");
		for (int i = offset; i < Math.min(found.size(), offset + limit); i++) {
			Task t = found.get(i);
			b.append(i > offset ? "," : "").append("{\"taskId\":").append(q(t.id())).append(",\"feedType\":").append(q(t.feedType()))
					.append(",\"status\":").append(q(t.status())).append(",\"creationDate\":").append(q(t.creationDate())).append('}');
		}
		return b.append("]}").toString();
	}

	/** Queues a task of the body's feed type; its id. */
	String createTask(String body) throws Fail {
		Matcher m = Pattern.compile("\"feedType\"\\s*:\\s*\"([^\"]+)\"").matcher(body);
		if (!body.trim().startsWith("{") || !m.find())
			throw new Fail(400, 160003, "Missing field feedType", "The request needs a JSON body with the feedType.");
		synchronized (tasks) {
			Task t = new Task("task-" + (tasks.size() + 1), m.group(1), "CREATED", Instant.now().toString());
			tasks.add(t);
			// This id goes into the Location of the 202. A GET of that task path gets 404 here,
			// while the real feed API serves a task by its id.
			return t.id();
		}
	}

	/** The category node and, down to level 3, its children (ids "1", "1.2", "1.2.3"). */
	String node(String id, int level, String parent) {
		StringBuilder b = new StringBuilder("{\"category\":{\"categoryId\":" + q(id) + ",\"categoryName\":" + q("Category " + id)
				+ "},\"categoryTreeNodeLevel\":" + level);
		// This href names get_category_subtree, which the real taxonomy API serves and this stub
		// answers with 404.
		if (parent != null)
			b.append(",\"parentCategoryTreeNodeHref\":").append(q("http://127.0.0.1:" + port()
					+ "/commerce/taxonomy/v1/category_tree/0/get_category_subtree?category_id=" + parent));
		if (level == 3)
			return b.append(",\"leafCategoryTreeNode\":true}").toString();
		b.append(",\"childCategoryTreeNodes\":[");
		for (int c = 1; c <= 3; c++)
			b.append(c > 1 ? "," : "").append(node(level == 0 ? "" + c : id + "." + c, level + 1, id));
		return b.append("]}").toString();
	}

	/** Writes (or appends to) the object (its name as the decoded path gives it, "+" stays); its name and size. */
	String store(String name, byte[] body, boolean create) throws Fail {
		ByteArrayOutputStream o = create ? new ByteArrayOutputStream() : objects.get(name);
		if (o == null)
			throw new Fail(404, 2002, "Object not found", "There is no object " + name + " to append to.");
		synchronized (o) {
			o.writeBytes(body);
		}
		objects.put(name, o);
		return "{\"name\":" + q(name) + ",\"size\":" + o.size() + "}";
	}

	static Map<String, String> form(String text) {
		Map<String, String> m = new HashMap<>();
		for (String p : text == null || text.isEmpty() ? new String[0] : text.split("&")) {
			int eq = p.indexOf('=');
			m.put(URLDecoder.decode(eq < 0 ? p : p.substring(0, eq), StandardCharsets.UTF_8),
					eq < 0 ? "" : URLDecoder.decode(p.substring(eq + 1), StandardCharsets.UTF_8));
		}
		return m;
	}

	static String q(String s) {
		return "\"" + s.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
	}

	static void reply(HttpExchange x, int status, String json, String location) throws IOException {
		byte[] b = json.getBytes(StandardCharsets.UTF_8);
		x.getResponseHeaders().set("Content-Type", "application/json");
		if (location != null)
			x.getResponseHeaders().set("Location", location);
		x.sendResponseHeaders(status, b.length == 0 ? -1 : b.length);
		x.getResponseBody().write(b);
		x.close();
	}
}
