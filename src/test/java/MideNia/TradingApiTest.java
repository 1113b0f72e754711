/*
 * Runs the trading connector against the local server held in `server`. Every test builds a
 * connection string pointing at it, opens a CallContext and gives it named inputs or a SqlCommand
 * under the key query. It then fetches rows, runs a write or add-item handler, or builds a sign-in
 * URL. Assertions read the returned rows as well as the server's recorded `calls` and stored
 * `items`, so they check both results and which remote operations ran. Helpers build SELECT,
 * UPDATE and INSERT trees with string constants, and `error` turns a thrown exception into its
 * message.
 */
package MideNia;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.net.URI;
import java.time.LocalDate;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** The trading API's operations against the stand-in, started on a free port of 127.0.0.1 for each test. */
public class TradingApiTest {

	private TradingStandIn server;

	@Before
	public void start() throws Exception {
		// The second argument is the token the server accepts; open() sends the same value, and a
		// request carrying WRONG gets an auth error.
		server = new TradingStandIn(0, "TEST-TOKEN");
	}

	@After
	public void stop() {
		// Each test gets a new server from start(), so recorded calls and edited items do not
		// carry over.
		server.stop();
	}

	/** Opens a call as a caller does: a connection to the stand-in, the request's inputs. */
	private CallContext open(String settings, Object... input) throws Exception {
		// The caller's settings come last in the connection string, after the URL and token.
		String cs = "TradingApiUrl=http://127.0.0.1:" + server.port() + "/ws/api.dll;OAuthAccessToken=TEST-TOKEN;" + settings;
		// Output goes to a throwaway buffer; only the returned context is used.
		CallContext ctx = new Connection(cs, null).openRequest(new Command("trading"), null, new ByteArrayOutputStream(), null, 0);
		Map<String, Object> params = new HashMap<>();
		// Inputs alternate name and value, so an odd count throws ArrayIndexOutOfBoundsException.
		for (int i = 0; i < input.length; i += 2)
			params.put((String) input[i], input[i + 1]);
		Connection.addInputParams(ctx.getContext(), params);
		return ctx;
	}

	private CallContext open(String settings, BaseNode statement) throws Exception {
		CallContext ctx = open(settings);
		// The command is stored under the key query before any fetch or handler runs.
		ctx.setObject("query", new SqlCommand(statement));
		return ctx;
	}

	private static ExpressionNode eq(String column, Object value) {
		// Every value becomes a STRING constant, dates and numbers included.
		return new BinaryExpr("=", new ColumnNode(null, column), new ConstantNode(new TypedValue(ValueType.STRING, value)));
	}

	private static ExpressionNode and(ExpressionNode a, ExpressionNode b) {
		return new BinaryExpr("AND", a, b);
	}

	private static SelectCommand select(String table, ExpressionNode where) {
		return select(table, where, null);
	}

	private static SelectCommand select(String table, ExpressionNode where, Integer limit) {
		ObjectList<ExpressionNode> all = new ObjectList<>();
		all.add(new ColumnNode(null, "*"));
		return new SelectCommand(all, where, null, null, null, false, TableName.withParts(null, null, table).build(), null, false, limit,
				null, false, null);
	}

	/** UPDATE (SET) or INSERT (VALUES) of the column/value pairs. */
	private static BaseCommand write(BaseCommand c, String table, ExpressionNode where, Object... pairs) {
		c.setTable(TableName.withParts(null, null, table).build());
		c.setCriteria(where);
		// An empty SelectCommand holds the values, so target column i pairs with value i; an odd
		// pair count throws ArrayIndexOutOfBoundsException.
		c.setSelect(new SelectCommand(null));
		for (int i = 0; i < pairs.length; i += 2) {
			c.getColumns().add(new ColumnNode(null, (String) pairs[i]));
			c.getSelect().getColumns().add(new ConstantNode(new TypedValue(ValueType.STRING, pairs[i + 1])));
		}
		return c;
	}

	private ResultItem[] query(BaseNode statement) throws Exception {
		return query("", statement);
	}

	private ResultItem[] query(String settings, BaseNode statement) throws Exception {
		// fetchAll gets DateRangeQuery's constructor as its factory.
		return open(settings, statement).fetchAll(DateRangeQuery::new);
	}

	private ResultItem[] change(BaseNode statement) throws Exception {
		CallContext ctx = open("", statement);
		// Returns the rows the write handler left, such as a new item's ID.
		new EbayItemRequest().handleRequest(ctx);
		return ctx.getRows();
	}

	private static String values(ResultItem[] rows, String column) throws Exception {
		List<String> v = new ArrayList<>();
		for (ResultItem r : rows)
			v.add(r.getValue(column));
		return String.join(",", v);
	}

	/**
	 * Returns the first exception's message, or null when nothing was thrown, so a missing error
	 * shows as a failed equality.
	 */
	private static String error(ThrowingRunnable r) {
		try {
			r.run();
		} catch (Exception e) {
			return e.getMessage();
		}
		return null;
	}

	interface ThrowingRunnable {
		void run() throws Exception;
	}

	@Test
	public void addItemListsTheItemWithItsFees() throws Exception {
		// Inputs name the item's fields, including package depth with its unit and measurement
		// system.
		CallContext ctx = open("", "title", "Blue mug", "startprice", "9.99", "categoryid", "20625", "quantity", "3", "currency", "USD",
				"listingduration", "Days_7", "subtitle", "Nice", "itemspecificname", "Color", "itemspecificvalue", "Blue", "pictureurl",
				"http://img/1.jpg", "packagedepth", "4", "packagedepthunit", "inches", "measurementsystem", "English", "bestofferenabled", "true");
		ctx.getOptions().setValue("elementMap", "/AddItemResponse/");
		new AddItemRequestHandler().addItem(ctx);
		ResultItem[] rows = ctx.getRows();
		assertEquals(1, rows.length);
		String id = rows[0].getValue("ItemId");
		assertEquals("110000000251", id);
		// Days_7 makes the end time exactly seven days after the start time.
		assertEquals(7, java.time.Duration.between(java.time.Instant.parse(rows[0].getValue("StartTime")),
				java.time.Instant.parse(rows[0].getValue("EndTime"))).toDays());
		String fees = rows[0].getValue("FeesAggregate");
		// Fees come as XML: 0.30 insertion plus 1.00 subtitle gives the 1.30 total also required.
		assertTrue(fees, fees.startsWith("<Fees>") && fees.contains("<Name>InsertionFee</Name><Fee currencyID=\"USD\">0.30</Fee>")
				&& fees.contains("<Name>SubtitleFee</Name><Fee currencyID=\"USD\">1.00</Fee>") && fees.contains("1.30"));
		// the listing as stored: its fields, specifics, picture and package measure
		ResultItem item = query(select("ItemListing", eq("ItemId", id)))[0];
		assertEquals("Blue mug 9.99 3 20625", item.getValue("Title") + " " + item.getValue("StartPrice") + " "
				+ item.getValue("Quantity") + " " + item.getValue("CategoryId"));
		ResultItem[] specifics = query(select("ItemSpecifics", eq("ItemId", id)));
		assertEquals("Color=Blue", values(specifics, "Name") + "=" + values(specifics, "Value"));
		assertEquals(id, specifics[0].getValue("ItemId"));
		// The measurement system ends up as an attribute on the stored PackageDepth element.
		assertEquals("English", server.child(server.items.get(id), "ShippingPackageDetails/PackageDepth", false).getAttribute("measurementSystem"));
		assertEquals("true", TradingStandIn.text(server.items.get(id), "BestOfferDetails/BestOfferEnabled"));

		CallContext missing = open("", "startprice", "9.99", "categoryid", "20625");
		missing.getOptions().setValue("elementMap", "/AddItemResponse/");
		// Without a title the handler fails with the server's error, prefixed with Error : 1 and
		// followed by the field name.
		assertEquals("Error : 1. Input data is invalid.Input data for tag <Item.Title> is invalid or missing.Title",
				error(() -> new AddItemRequestHandler().addItem(missing)));
	}

	@Test
	public void selectReadsEveryPageOfEveryWindow() throws Exception {
		// Date bounds are built in UTC from today.
		LocalDate today = LocalDate.now(ZoneOffset.UTC);
		ResultItem[] rows = query(select("ItemListing",
				and(eq("StartTimeFrom", today.minusDays(300).toString()), eq("StartTimeTo", today.toString()))));
		assertEquals(250, rows.length);
		// 250 distinct IDs show that no page was read twice across windows, and the last row
		// carries no rows@next value.
		assertEquals(250, new HashSet<>(List.of(values(rows, "ItemId").split(","))).size());
		assertNull(rows[249].getValue("rows@next"));
		// windows of 119, 119 and 62 days; the middle one (119 listings) has two pages of 100
		assertEquals(List.of("GetSellerList", "GetSellerList", "GetSellerList", "GetSellerList"), server.calls);
		// LIMIT 150 over windows of 119, 119 and 2 days: two pages of the first window, one of the second
		server.calls.clear();
		assertEquals(150, query(select("ItemListing", and(eq("StartTimeFrom", today.minusDays(240).toString()),
				eq("StartTimeTo", today.toString())), 150)).length);
		assertEquals(3, server.calls.size());
		// equal StartTime dates (one listing's start) with an EndTime range
		String start = query(select("ItemListing", eq("ItemId", "110000000010")))[0].getValue("StartTime");
		assertEquals("110000000010", values(query(select("ItemListing", and(and(eq("StartTimeFrom", start), eq("StartTimeTo", start)),
				and(eq("EndTimeFrom", today.toString()), eq("EndTimeTo", today.plusDays(30).toString()))))), "ItemId"));
		// An end bound without its partner is refused with this message.
		assertEquals("'EndTimeFrom' and 'EndTimeTo' must have values!",
				error(() -> query(select("ItemListing", eq("EndTimeFrom", "2024-01-01")))));
	}

	@Test
	public void selectReadsVariationsAndOrders() throws Exception {
		ResultItem[] variations = query(select("ItemVariations", eq("ItemId", "110000000001")));
		assertEquals("A,B", values(variations, "SKU"));
		assertEquals("3,4", values(variations, "Quantity"));
		assertEquals("110000000001,110000000001", values(variations, "ItemId"));
		assertEquals("<VariationSpecifics><NameValueList><Name>Color</Name><Value>Red</Value></NameValueList></VariationSpecifics>,"
				+ "<VariationSpecifics><NameValueList><Name>Color</Name><Value>Blue</Value></NameValueList></VariationSpecifics>",
				values(variations, "VariationSpecificsAggregate"));
		// A filter on the aggregate compares the whole XML text, picking variation B.
		assertEquals("B", values(query(select("ItemVariations", and(eq("ItemId", "110000000001"),
				eq("VariationSpecificsAggregate", "<VariationSpecifics><NameValueList><Name>Color</Name><Value>Blue</Value></NameValueList></VariationSpecifics>")))), "SKU"));

		assertEquals("ORD-1,ORD-2,ORD-3", values(query(select("Orders", null)), "OrderId"));
		assertEquals("ORD-1", values(query(select("Orders", eq("OrderStatus", "completed"))), "OrderId"));
		// IN takes its list as a FunctionNode with an empty name wrapping the constants.
		assertEquals("ORD-1,ORD-3", values(query(select("Orders",
				new BinaryExpr("IN", new ColumnNode(null, "OrderId"), new FunctionNode("", values("ORD-1", "ORD-3"))))), "OrderId"));
		// Status values are checked against the applicable list; completed in lower case passes
		// above, so the check ignores case.
		assertEquals("The value specified for OrderStatus is not valid. Applicable Values: Active, All, Cancelled, Completed, Inactive.",
				error(() -> query(select("Orders", eq("OrderStatus", "foo")))));
		assertEquals("The table 'Foo' is not supported", error(() -> query(select("Foo", null))));
		// LIMIT 2 keeps the first two orders.
		assertEquals("ORD-1,ORD-2", values(query(select("Orders", null, 2)), "OrderId"));
		assertTrue(error(() -> query(select("ItemListing", eq("ItemId", "999")))).startsWith("This item cannot be accessed because"));
		// A token the server does not accept surfaces its authentication error text.
		assertEquals("Error : 1. Auth token is invalid.Validation of the authentication token in API request failed.",
				error(() -> query("OAuthAccessToken=WRONG", select("Sites", null))));
	}

	private static ObjectList<ExpressionNode> values(String... v) {
		ObjectList<ExpressionNode> list = new ObjectList<>();
		for (String s : v)
			list.add(new ConstantNode(new TypedValue(ValueType.STRING, s)));
		return list;
	}

	@Test
	public void selectReadsTheOtherTables() throws Exception {
		// UseOAuth does not change reading Sites.
		assertEquals("US,UK,Germany", values(query("UseOAuth=true", select("Sites", null)), "Site"));
		assertEquals("USD,GBP,EUR", values(query(select("Currencies", null)), "Currency"));
		assertEquals("1", values(query(select("EbayDetails", null)), "DetailVersion"));
		assertEquals("buyer1,buyer3", values(query(select("Bidders", eq("ItemId", "110000000001"))), "UserId"));
		assertEquals("buyer1 11.00", values(query(select("HighestBidder", eq("ItemId", "110000000001"))), "HighBidder") + " "
				+ values(query(select("HighestBidder", eq("ItemId", "110000000001"))), "HighestBid"));
		assertEquals("T101,T301", values(query(select("ItemTransactions", eq("ItemId", "110000000001"))), "TransactionId"));
		// Shipping cost depends on item, quantity sold and postal code together.
		assertEquals("6.00", values(query(select("ItemShipping", and(and(eq("ItemId", "110000000001"), eq("QuantitySold", "2")),
				eq("DestinationPostalCode", "95125")))), "ShippingServiceCost"));
		assertEquals("T101,T102,T203,T301", values(query(select("Transactions", null)), "TransactionId"));
		// Orders appear once per transaction payment, so ORD-1 twice; this table names the column
		// OrderID.
		assertEquals("ORD-1,ORD-1,ORD-2,ORD-3", values(query(select("TransactionPayments", null)), "OrderID"));
		assertEquals("ORD-1 23.00", values(query(select("OrderPayments", null)), "OrderId") + " "
				+ values(query(select("OrderPayments", null)), "PaymentAmount"));
	}

	@Test
	public void writesReviseAddEndAndCompleteSale() throws Exception {
		// An UPDATE on ItemListing filtered by ItemId revises the title.
		change(write(new UpdateCommand(null), "ItemListing", eq("ItemId", "110000000005"), "Title", "Red mug"));
		assertEquals("Red mug", query(select("ItemListing", eq("ItemId", "110000000005")))[0].getValue("Title"));

		// An INSERT into AddItem lists a new item, and its result columns are named ItemID and
		// Fees_Fee_Fee, unlike the addItem handler's.
		ResultItem[] added = change(write(new InsertCommand(null), "AddItem", null, "Title", "Lamp", "StartPrice", "120",
				"CategoryId", "20625", "Quantity", "1"));
		String id = added[0].getValue("ItemID");
		assertTrue(added[0].getValue("Fees_Fee_Fee").startsWith("0.60"));
		// DELETE ends the listing rather than removing it, so a later read finds it Completed.
		change(write(new DeleteCommand(null), "ItemListing", eq("ItemId", id)));
		assertEquals("Completed", query(select("ItemListing", eq("ItemId", id)))[0].getValue("ListingStatus"));

		// the row the update works on comes from the matching select
		ExpressionNode a = and(eq("ItemId", "110000000001"), eq("SKU", "A"));
		ResultItem row = query(select("ItemVariations", a))[0];
		SqlCommand update = new SqlCommand(write(new UpdateCommand(null), "ItemVariations", a, "Quantity", "5"));
		update.getResult().currentRow = row;
		CallContext ctx = open("");
		ctx.setObject("query", update);
		new EbayItemRequest().handleRequest(ctx);
		assertEquals("5,4", values(query(select("ItemVariations", eq("ItemId", "110000000001"))), "Quantity"));
		// The two calls just before the final read's own call are GetItem, then
		// ReviseFixedPriceItem.
		assertEquals(List.of("GetItem", "ReviseFixedPriceItem"), server.calls.subList(server.calls.size() - 3, server.calls.size() - 1));
		// Inserting into ItemVariations adds variation C after A and B.
		change(write(new InsertCommand(null), "ItemVariations", null, "ItemId", "110000000001", "SKU", "C", "StartPrice", "7.00", "Quantity", "2"));
		assertEquals("A,B,C", values(query(select("ItemVariations", eq("ItemId", "110000000001"))), "SKU"));

		// CompleteSale with Shipped true sets a ShippedTime on the order owning T203.
		change(write(new InsertCommand(null), "CompleteSale", null, "ItemId", "110000000003", "TransactionId", "T203", "Shipped", "true"));
		assertFalse(values(query(select("Orders", eq("OrderId", "ORD-2"))), "ShippedTime").isEmpty());
	}

	@Test
	public void signInUrlWithAndWithoutOAuth() throws Exception {
		CallContext ctx = open("UseOAuth=true;RuName=My_RuName;OAuthClientId=app1;authorize_url=http://127.0.0.1/authorize");
		new EbayOAuthHandler().buildAuthorizationUrl(ctx);
		Map<String, String> q = query(ctx.getRows()[0].getValue("url"));
		assertEquals("My_RuName", q.get("redirect_uri"));
		assertEquals("http://localhost:33333", q.get("state"));
		assertEquals(10, q.get("scope").split(" ").length);
		assertTrue(server.calls.isEmpty());

		// Without OAuth a DevId is needed, and a GetSessionID call fetches the session id placed
		// in the URL.
		ctx = open("RuName=My_RuName;DevId=d1;OAuthClientId=app1;authorize_url=http://127.0.0.1/signin;state=http://localhost:33333/?a=1&b=2");
		new EbayOAuthHandler().buildAuthorizationUrl(ctx);
		q = query(ctx.getRows()[0].getValue("url"));
		assertTrue(q.get("SessID").startsWith("SID-1-"));
		assertEquals("My_RuName", q.get("RUName"));
		// the state is encoded inside ruparams
		assertEquals("access_token=ABC123&sessionid=" + q.get("SessID") + "&state=http%3A%2F%2Flocalhost%3A33333%2F%3Fa%3D1%26b%3D2",
				q.get("ruparams"));
		assertEquals(List.of("GetSessionID"), server.calls);

		CallContext noDev = open("RuName=My_RuName");
		// Without DevId the URL is not built and this message is thrown.
		assertEquals("Parameter DevId is missing from the connection string.", error(() -> new EbayOAuthHandler().buildAuthorizationUrl(noDev)));
	}

	/**
	 * Maps each query parameter to its value, a later duplicate key replacing an earlier one, and
	 * requires a path beyond the root.
	 */
	private static Map<String, String> query(String url) throws Exception {
		Map<String, String> q = new HashMap<>();
		for (QueryParam p : new UrlParser(url).parse())
			q.put(p.key, p.value);
		assertTrue(url, new URI(url).getPath().length() > 1);
		return q;
	}

	@Test
	public void requestXmlCarriesTokenArraysSelectorsAndLists() throws Exception {
		ResultItem item = new ResultRow();
		item.setValue("callname", "GetItem");
		item.setValue("accesstoken", "T");
		Hashtable<String, FilterValue> p = new Hashtable<>();
		p.put("ItemID", new FilterValue("ItemID", "1"));
		// The request root is the call name plus Request in the API namespace, followed by the
		// token in a credentials block and then one element per filter.
		assertEquals("<GetItemRequest xmlns=\"urn:ebay:apis:eBLBaseComponents\"><RequesterCredentials><eBayAuthToken>T</eBayAuthToken>"
				+ "</RequesterCredentials><ItemID>1</ItemID></GetItemRequest>", new ApiCallBuilder().toXmlRequest(item, p));
		item.setValue("UseOAuth", "true");
		// With UseOAuth the credentials block is left out.
		assertFalse(new ApiCallBuilder().toXmlRequest(item, p).contains("RequesterCredentials"));
		item.setValue("accesstoken", "");
		// An empty token is then refused.
		assertTrue(error(() -> new ApiCallBuilder().toXmlRequest(item, p)).startsWith("OAuthAccessToken must not have an empty value."));
		item.setValue("callname", "GetSessionID");
		// GetSessionID gets no credentials block at all, even with the empty token still set.
		assertEquals("<GetSessionIDRequest xmlns=\"urn:ebay:apis:eBLBaseComponents\"><ItemID>1</ItemID></GetSessionIDRequest>",
				new ApiCallBuilder().toXmlRequest(item, p));

		// OrderID lists become OrderIDArray entries; output selectors are numbered
		item.setValue("callname", "GetOrders");
		item.setValue("accesstoken", "T");
		Hashtable<String, FilterValue> ids = new Hashtable<>(), selectors = new Hashtable<>();
		ids.put("OrderId", new FilterValue("OrderId", "1,2"));
		selectors.put("OrderID", new FilterValue("OutputSelector", "OrderID"));
		String body = new ApiRequestBase().buildRequest(item, ids, selectors);
		// The comma-separated "1,2" splits into two OrderID entries.
		assertTrue(body, body.contains("<OrderIDArray><OrderID>1</OrderID><OrderID>2</OrderID></OrderIDArray>")
				&& body.contains("<OutputSelector>OrderID</OutputSelector>"));

		// an aggregate of name/value rows, and a plain value as a one-entry list
		CallContext ctx = open("", "specifics", "<NameValueList><Name>Color</Name><Value><Value>Red</Value><Value>Blue</Value></Value>"
				+ "</NameValueList><NameValueList><Name>Size</Name><Value>L</Value></NameValueList>", "pictureurl", "http://img/1.jpg");
		XmlDocumentBuilder b = new XmlDocumentBuilder();
		// Each NameValueList becomes an L under R, and a nested Value list turns into repeated
		// Value elements. The plain picture URL becomes one P, and the shared builder puts both
		// under a single R.
		ApiCallBuilder.appendAggregateNameValues(ctx, b, "R/L", "specifics", "n", "v", null);
		ApiCallBuilder.appendAggregateValues(ctx, b, "R/P", "pictureurl", "Url", null);
		assertEquals("<R><L><Name>Color</Name><Value>Red</Value><Value>Blue</Value></L><L><Name>Size</Name><Value>L</Value></L>"
				+ "<P>http://img/1.jpg</P></R>", b.toString());
	}
}
