package MideNia;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsExchange;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Vector;

/**
 * The start: serves the scripts of a folder over HTTP with the JDK's server. GET or POST of
 * /name.rsb?a=1 runs the script, with the query and form fields as input, and answers the JSON of
 * the items it pushes; /name.rsc/$oas answers the OpenAPI document of the tables and actions that
 * script pushes. The pairs of the connection string are the requests' settings
 * (options=ex_non_rss, odata:defaultversion=2.0, odata:link=..., ewschema=true).
 */
public class ScriptServer {

	private static final String JSON = "application/json; charset=utf-8";

	/** Arguments: port (8080), folder of scripts (scripts), connection string (none). */
	public static void main(String[] args) throws Exception {
		// A missing argument takes its default; a port that is not a number fails with
		// NumberFormatException.
		HttpServer server = start(new InetSocketAddress(args.length > 0 ? Integer.parseInt(args[0]) : 8080),
			args.length > 1 ? args[1] : "scripts", args.length > 2 ? args[2] : "");
		System.out.println("Serving on port " + server.getAddress().getPort());
	}

	/** Starts a server at the address that runs the scripts of the folder. */
	public static HttpServer start(InetSocketAddress address, String folder, String connectionString) throws Exception {
		Connection connection = new Connection(connectionString, null);
		File root = new File(folder).getAbsoluteFile();
		HttpServer server = HttpServer.create(address, 0);
		server.createContext("/", exchange -> serve(exchange, connection, root));
		server.start();
		return server;
	}

	private static void serve(HttpExchange exchange, Connection connection, File root) throws IOException {
		String path = exchange.getRequestURI().getPath();
		// For /x.rsc/$oas the script is /x.rsc: the 5 characters of "/$oas" are cut.
		boolean oas = path.endsWith("/$oas");
		File script = new File(root, oas ? path.substring(0, path.length() - 5) : path);
		// The body is buffered so an error can replace anything already written, and so the length
		// is known before the headers are sent.
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		RequestContext.PropertyTable headers = new RequestContext.PropertyTable();
		int status = 200;
		// Bound for this request and cleared in finally.
		RequestHolder.set(new HttpContext(new ServerRequest() {
			public String getMethod() {
				return exchange.getRequestMethod();
			}

			public String getHeader(String name) {
				return exchange.getRequestHeaders().getFirst(name);
			}

			public String getPath() {
				return exchange.getRequestURI().getPath();
			}

			public String getServerVariable(String name) {
				// Only "https" is answered, and from the exchange's type alone.
				return name.equalsIgnoreCase("https") ? (exchange instanceof HttpsExchange ? "ON" : "OFF") : null;
			}
		}));
		try {
			JsonWriter writer = new JsonWriter();
			RequestContext context = connection.openRequest(new Command(script.getPath()), null, out, writer, 0).getContext();
			// Scripts set response headers in this table; they are copied onto the exchange at the
			// end.
			context.objects.put("_httpheaders", headers);
			PropertyMap settings = new PropertyMap(connection.getConnectionString());
			// Each pair of the connection string becomes a setting of this request.
			for (Object name : settings.values.keySet())
				context.settings.set((String) name, settings.get((String) name));
			Connection.addInputParams(context, input(exchange));
			if (oas) {
				Vector items = new Vector();
				// For $oas the script's pushed items are collected, not written, and the document
				// is made from their nodes.
				for (ResultItem item : new ResponseWrapper(context).query(script.getPath(), new RssItem(context.getInput())))
					items.add(((RssItem) item).getNode());
				new OpenApiGenerator().generate(context, items, StringUtils.toBoolean(context.getSettings().getValue("ewschema"), false));
			} else {
				headers.set("Content-Type", JSON);
				writer.writeHeader(context);
				new ResourceLoader(context, script.getPath()).visit(context, false);
				writer.writeFooter(context);
			}
		} catch (Exception e) {
			// The answer is the error alone, in the form of the CDataError schema.
			status = script.isFile() ? 500 : 404;
			// Headers and any partial output of the script are dropped, so the body is the error
			// alone.
			headers.clear();
			headers.set("Content-Type", JSON);
			out.reset();
			String code = e instanceof DriverException ? ((DriverException) e).getErrorCode() : StringUtils.getClassName(e);
			out.write(ByteUtils.encode(new JsonBuilder().startObject().property("error").startObject().put("code", code)
				.put("message", e.getMessage()).endObject().endObject().toString()));
		} finally {
			RequestHolder.set(null);
		}
		headers.forEach((name, value) -> exchange.getResponseHeaders().set((String) name, (String) value));
		// The length is exact because the body is fully buffered; a length of 0 makes the JDK
		// server send the body chunked.
		exchange.sendResponseHeaders(status, out.size());
		try (OutputStream body = exchange.getResponseBody()) {
			out.writeTo(body);
		}
	}

	/** The query's fields (not a POST's when parse_querystring_for_post_request is false) and a form's. */
	private static Map input(HttpExchange exchange) throws IOException {
		RequestInput fields = new RequestInput();
		boolean post = exchange.getRequestMethod().equalsIgnoreCase("POST");
		// A POST's query string is read only when parseQueryStringForPost is set.
		if (!post || Connection.parseQueryStringForPost)
			HtmlUtils.resolvePath("?" + StringUtils.coalesce(exchange.getRequestURI().getRawQuery(), ""), fields);
		// A form body is read for any method, and its fields are added to the query's fields.
		if (StringUtils.contains(exchange.getRequestHeaders().getFirst("Content-Type"), "application/x-www-form-urlencoded", true))
			HtmlUtils.resolvePath("?" + ByteUtils.toText(exchange.getRequestBody().readAllBytes()), fields);
		// Keeps the names in the order they are listed.
		Map input = new LinkedHashMap();
		for (Object name : fields.listNames(null, true))
			input.put(name, fields.getValues((String) name, true));
		return input;
	}
}
