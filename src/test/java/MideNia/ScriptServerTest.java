/*
 * Starts ScriptServer on a free loopback port, serving the scripts that each test writes into a
 * temporary folder. The tests then send real HTTP requests with java.net.http and compare "status
 * body" strings. The $oas tests parse the OpenAPI JSON with Jackson and compare the field names in
 * their written order, since the order of paths, methods and schemas is part of what is checked.
 * The server is stopped after each test.
 */
package MideNia;

import static org.junit.Assert.*;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.sun.net.httpserver.HttpServer;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ScriptServerTest {

	@Rule
	public TemporaryFolder dir = new TemporaryFolder();

	private HttpServer server;

	/** Two tables with keys (one key, two keys), one without, an action with inputs and one without. */
	private static final String API = "<rsb:setm item=\"c\">odata:table = Customers\nodata:methods = get,post,put,delete\n"
		+ "odata:cname# = Id\nodata:iskey# = true\nodata:isnullable# = false\nodata:cdatatype# = int\nodata:csize# =\n"
		+ "odata:cname# = Name\nodata:iskey# = false\nodata:isnullable# = true\nodata:cdatatype# = string\nodata:csize# = 100\n"
		+ "</rsb:setm><rsb:push item=\"c\"/><rsb:setm item=\"l\">odata:table = Lines\nodata:methods = get\n"
		+ "odata:cname# = Order\nodata:iskey# = true\nodata:cname# = No\nodata:iskey# = true\n</rsb:setm><rsb:push item=\"l\"/>"
		+ "<rsb:setm item=\"n\">odata:table = Notes\nodata:methods = get\nodata:cname# = Text\n</rsb:setm><rsb:push item=\"n\"/>"
		+ "<rsb:setm item=\"a\">odata:action = Ping\nodata:pname# = host\nodata:pmode# = input\nodata:prequired# = true\n"
		+ "odata:pname# = ms\nodata:pmode# = output\nodata:prequired# = false\n</rsb:setm><rsb:push item=\"a\"/>"
		+ "<rsb:setm item=\"s\">odata:action = Stop</rsb:setm><rsb:push item=\"s\"/>";

	private void start(String connectionString, String... scripts) throws Exception {
		// Scripts come as name/content pairs, written under the root folder that the server
		// serves.
		for (int i = 0; i < scripts.length; i += 2)
			Files.writeString(dir.getRoot().toPath().resolve(scripts[i]), scripts[i + 1]);
		server = ScriptServer.start(new InetSocketAddress("127.0.0.1", 0), dir.getRoot().getPath(), connectionString);
	}

	@After
	public void stop() {
		// start() may not have run or may have failed, which leaves server null.
		if (server != null)
			server.stop(0);
	}

	/** The status and the body of the answer; a POST sends the form and the X-HTTP-Method header. */
	private String call(String path, String form) throws Exception {
		// The User-Agent value appears lowercased as data:useragent in script output.
		HttpRequest.Builder b = HttpRequest.newBuilder(URI.create("http://127.0.0.1:" + server.getAddress().getPort() + path))
			.header("User-Agent", "Agent/1");
		// A form makes the request a POST, and the X-HTTP-Method header turns its method into
		// MERGE for the script.
		if (form != null)
			b.header("X-HTTP-Method", "MERGE").header("Content-Type", "application/x-www-form-urlencoded")
				.POST(HttpRequest.BodyPublishers.ofString(form));
		HttpResponse<String> r = HttpClient.newHttpClient().send(b.build(), HttpResponse.BodyHandlers.ofString());
		return r.statusCode() + " " + r.body();
	}

	private JsonNode oas() throws Exception {
		String answer = call("/api.rsc/$oas", null);
		assertTrue(answer, answer.startsWith("200 "));
		// substring(4) drops the "200 " prefix that call() adds before the body.
		return new ObjectMapper().readTree(answer.substring(4));
	}

	private static List<String> names(JsonNode node) {
		List<String> names = new ArrayList<>();
		node.fieldNames().forEachRemaining(names::add);
		return names;
	}

	@Test
	public void scriptAnswersGetAndPostWithItsItems() throws Exception {
		start("", "hello.rsb", "<rsb:push title=\"Hi\"/><rsb:push item=\"_data\"/>",
			"call.rsb", "<rsb:call op=\"hello.rsb\"><rsb:push title=\"c\"/></rsb:call>");
		// Query parameters become input, and a repeated tag becomes an array. The _data item shows
		// the method and user agent.
		assertEquals("200 {\"items\":[{\"q\":\"2\",\"tag\":[\"a\",\"b\"],\"rss:title\":\"Hi\"},\n"
			+ "{\"data:httpmethod\":\"get\",\"data:useragent\":\"agent/1\"}]}", call("/hello.rsb?q=2&tag=a&tag=b", null));
		// The form body is decoded, so "1+2" becomes "1 2", and it is merged with the query string
		// input.
		assertEquals("200 {\"items\":[{\"q\":\"2\",\"a\":\"1 2\",\"rss:title\":\"Hi\"},\n"
			+ "{\"data:httpmethod\":\"merge\",\"data:useragent\":\"agent/1\"}]}", call("/hello.rsb?q=2", "a=1+2"));
		// call.rsb pushes "c" once for each item hello.rsb pushes. Setting the title on the _data
		// item adds rss:title to it.
		assertEquals("200 {\"items\":[{\"rss:title\":\"c\"},\n{\"data:httpmethod\":\"get\",\"data:useragent\":\"agent/1\","
			+ "\"rss:title\":\"c\"}]}", call("/call.rsb", null));
	}

	@Test
	public void oasDescribesTheTablesAndActionsTheScriptPushes() throws Exception {
		// rsbGetInfo supplies the info title. The server URL is the listening address followed by
		// the script name.
		start("", "api.rsc", API, "rsbGetInfo", "<rsb:setm>info:title = Shop</rsb:setm><rsb:push/>");
		JsonNode doc = oas();
		assertEquals("3.0.1 Shop OpenAPI http://127.0.0.1:" + server.getAddress().getPort() + "/api.rsc", doc.at("/openapi").asText() + " "
			+ doc.at("/info/title").asText() + " " + doc.at("/servers/0/url").asText());
		// A single key gives ('{Id}'), and two keys give (Order='{Order}',No='{No}'). Notes has no
		// key, so it gets no entity paths. Actions appear as plain paths.
		assertEquals("[/Customers, /Customers/$count, /Customers('{Id}'), /Customers('{Id}')/{propertyName}/$value, /Lines, "
			+ "/Lines/$count, /Lines(Order='{Order}',No='{No}'), /Lines(Order='{Order}',No='{No}')/{propertyName}/$value, "
			+ "/Notes, /Notes/$count, /Ping, /Stop]", names(doc.get("paths")).toString());
		assertEquals("[get, post]", names(doc.at("/paths/~1Customers")).toString());
		// From get,post,put,delete, the collection path lists get and post, and the entity path
		// lists get, put and delete.
		assertEquals("[get, put, delete]", names(doc.at("/paths/~1Customers('{Id}')")).toString());
		assertEquals("#/components/schemas/Customers", doc.at("/paths/~1Customers/get/responses/200/content/application~1json/schema"
			+ "/properties/value/items/$ref").asText());
		JsonNode schemas = doc.at("/components/schemas");
		assertEquals("[CDataError, Customers, Lines, Notes, Ping_input, Ping_output]", names(schemas).toString());
		// int maps to integer/int32, csize 100 maps to maxLength, and the key column is required.
		// Id's empty csize adds no maxLength.
		assertEquals("{\"type\":\"object\",\"properties\":{\"Id\":{\"type\":\"integer\",\"format\":\"int32\"},\"Name\":"
			+ "{\"type\":\"string\",\"maxLength\":100}},\"required\":[\"Id\"]}", schemas.get("Customers").toString());
		assertEquals("[\"Order\",\"No\"]", schemas.at("/Lines/required").toString());
		// The required input host makes the request body required. The output schema is an array.
		assertEquals("true #/components/schemas/Ping_input [\"host\"] array", doc.at("/paths/~1Ping/post/requestBody/required") + " "
			+ doc.at("/paths/~1Ping/post/requestBody/content/application~1json/schema/$ref").asText() + " "
			+ schemas.at("/Ping_input/required") + " " + schemas.at("/Ping_output/type").asText());
		// An action with no parameters has no request body, and its 200 response has only a
		// description.
		assertEquals("[tags, responses]", names(doc.at("/paths/~1Stop/post")).toString());
		assertEquals("[description]", names(doc.at("/paths/~1Stop/post/responses/200")).toString());
	}

	@Test
	public void oasFollowsTheSettings() throws Exception {
		// defaultversion 2.0 drops the key paths, lists all four methods on the collection, and
		// wraps results in d. odata:link replaces the server URL. Without rsbGetInfo the title is
		// just "OpenAPI".
		start("odata:defaultversion=2.0;ewschema=true;odata:link=http://api.local/x", "api.rsc", API);
		JsonNode doc = oas();
		assertEquals("OpenAPI http://api.local/x", doc.at("/info/title").asText() + " " + doc.at("/servers/0/url").asText());
		assertEquals("[/Customers, /Customers/$count, /Lines, /Lines/$count, /Notes, /Notes/$count, /Ping, /Stop]",
			names(doc.get("paths")).toString());
		assertEquals("[get, post, put, delete]", names(doc.at("/paths/~1Customers")).toString());
		assertEquals("#/components/schemas/Customers", doc.at("/paths/~1Customers/get/responses/200/content/application~1json/schema"
			+ "/properties/d/properties/results/items/$ref").asText());
		assertEquals("#/components/schemas/Customers", doc.at("/paths/~1Customers/post/responses/201/content/application~1json/schema"
			+ "/properties/d/$ref").asText());
	}

	@Test
	public void missingAndFailingScriptsAnswerWithTheError() throws Exception {
		start("", "bad.rsb", "<rsb:push title=\"x\"/><rsb:validate attr=\"zz\"/>");
		// A failing keyword answers 500, with the keyword as the error code; the item pushed
		// before the failure is not in the body.
		assertEquals("500 {\"error\":{\"code\":\"rsb:validate\",\"message\":\"The zz setting is required.\"}}", call("/bad.rsb", null));
		String missing = new java.io.File(dir.getRoot(), "none.rsb").getPath();
		// A missing script answers 404 with code rsb:load and the full file path. $oas on a
		// missing script answers the same way.
		assertEquals("404 {\"error\":{\"code\":\"rsb:load\",\"message\":\"Could not find the script " + missing + ".\"}}", call("/none.rsb", null));
		assertTrue(call("/none.rsb/$oas", null).startsWith("404 {\"error\":{\"code\":\"rsb:load\""));
	}
}
