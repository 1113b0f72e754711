/*
 * Runs a loopback HTTP server that takes XML request bodies, picks the operation from the
 * call-name header (or the SOA operation-name header when the first is missing), and answers from
 * listings and orders kept as elements of one in-memory DOM document. handle is synchronized, so
 * calls run one at a time and the shared store, the id counter and the call log need no other
 * locking. handle checks the root element and the token, then dispatches the call. Each handler
 * builds its XML fragment with the path helpers at the end of the class: child and set create
 * missing elements along a slash path, and text gives "" where the path is absent. handle wraps
 * the fragment in the named response element with Ack Success, and a Fail or any other exception
 * becomes Ack Failure with an Errors block.
 */
package MideNia;

// Stand-in for the marketplace's XML trading API (not the real service): a JDK HTTP server on
// 127.0.0.1 that answers the calls of the API operations from an in-memory store of listings and
// orders (250 listings, one a day back from now; listing 1 has the variations A and B; three orders).
// Start: java stubs/TradingStandIn.java PORT [TOKEN]   (TOKEN defaults to TEST-TOKEN)
// Point the connection at it: TradingApiUrl=http://127.0.0.1:PORT/ws/api.dll;OAuthAccessToken=TOKEN

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.ByteArrayInputStream;
import java.io.OutputStream;
import java.io.StringWriter;
import java.math.BigDecimal;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.time.Instant;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class TradingStandIn {

	static final DateTimeFormatter ISO = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'").withZone(ZoneOffset.UTC);
	static final String[][] DETAILS = { { "SiteDetails", "Site,SiteID", "US,0;UK,3;Germany,77" },
			{ "CurrencyDetails", "Currency,Description", "USD,US Dollar;GBP,British Pound;EUR,Euro" },
			{ "CountryDetails", "Country,Description", "US,United States;GB,United Kingdom;DE,Germany" },
			{ "ShippingCarrierDetails", "ShippingCarrier,Description", "UPS,UPS;USPS,USPS;FedEx,FedEx" },
			{ "ShippingServiceDetails", "ShippingService,ShippingServiceID,Description", "USPSPriority,7,USPS Priority Mail;UPSGround,11,UPS Ground" },
			{ "ShippingLocationDetails", "ShippingLocation,Description", "Worldwide,Worldwide;Americas,N. and S. America;Europe,Europe" },
			{ "ShippingCategoryDetails", "ShippingCategory,Description", "STANDARD,Standard service;EXPEDITED,Expedited service" } };

	final HttpServer server;
	final String token;
	final Document store;
	final Map<String, Element> items = new LinkedHashMap<>();
	final List<Element> orders = new ArrayList<>();
	/** The call names received, in order. */
	final List<String> calls = new ArrayList<>();
	long nextId = 110000000001L;
	int sessions;

	public static void main(String[] args) throws Exception {
		TradingStandIn s = new TradingStandIn(Integer.parseInt(args[0]), args.length > 1 ? args[1] : "TEST-TOKEN");
		System.out.println("Trading stand-in at http://127.0.0.1:" + s.port() + "/ws/api.dll");
	}

	public TradingStandIn(int port, String token) throws Exception {
		this.token = token;
		store = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
		seed(Instant.now().truncatedTo(ChronoUnit.MILLIS));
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

	/** A refused call: the error of the reply. */
	static class Fail extends Exception {
		final int code;
		final String shortMessage, param;

		Fail(int code, String shortMessage, String longMessage, String param) {
			super(longMessage);
			this.code = code;
			this.shortMessage = shortMessage;
			this.param = param;
		}
	}

	synchronized void handle(HttpExchange ex) {
		String call = ex.getRequestHeaders().getFirst("X-EBAY-API-CALL-NAME"), reply;
		try {
			call = call != null ? call : ex.getRequestHeaders().getFirst("X-EBAY-SOA-OPERATION-NAME");
			calls.add(call);
			Element req = DocumentBuilderFactory.newInstance().newDocumentBuilder()
					.parse(new ByteArrayInputStream(ex.getRequestBody().readAllBytes())).getDocumentElement();
			reply = "<Ack>Success</Ack>" + answer(call, req, ex.getRequestHeaders().getFirst("X-EBAY-API-IAF-TOKEN"));
		} catch (Fail f) {
			reply = "<Ack>Failure</Ack><Errors>" + tag("ShortMessage", f.shortMessage) + tag("LongMessage", f.getMessage())
					+ tag("ErrorCode", "" + f.code) + "<SeverityCode>Error</SeverityCode>"
					+ (f.param == null ? "" : "<ErrorParameters ParamID=\"0\">" + tag("Value", f.param) + "</ErrorParameters>") + "</Errors>";
		} catch (Exception e) {
			reply = "<Ack>Failure</Ack><Errors>" + tag("ShortMessage", "Internal error.") + tag("LongMessage", e.toString()) + "</Errors>";
		}
		String root = (call == null ? "Unknown" : call) + "Response";
		byte[] body = ("<" + root + " xmlns=\"urn:ebay:apis:eBLBaseComponents\">" + tag("Timestamp", ISO.format(Instant.now())) + reply
				+ "<Version>967</Version></" + root + ">").getBytes(StandardCharsets.UTF_8);
		try (OutputStream out = ex.getResponseBody()) {
			ex.getResponseHeaders().set("Content-Type", "text/xml;charset=utf-8");
			ex.sendResponseHeaders(200, body.length);
			out.write(body);
		} catch (Exception e) {
			// the client went away
		}
	}

	String answer(String call, Element req, String iafToken) throws Exception {
		if (!req.getTagName().equals(call + "Request"))
			throw new Fail(2, "Unsupported API call.", "The request's root element must be " + call + "Request.", req.getTagName());
		String t = text(req, "RequesterCredentials/eBayAuthToken");
		if (!call.equals("GetSessionID") && !token.equals(t.isEmpty() ? iafToken : t))
			throw new Fail(931, "Auth token is invalid.", "Validation of the authentication token in API request failed.", null);
		switch (call) {
		case "AddItem":
			return addItem(req);
		case "GetItem":
			return xml(getItem(req));
		case "GetSellerList":
			return sellerList(req);
		case "ReviseItem":
		case "ReviseFixedPriceItem":
			return revise(req);
		case "EndItem":
			return endItem(req);
		case "GetOrders":
			return getOrders(req);
		case "CompleteSale":
			return completeSale(req);
		case "GetSessionID":
			if (text(req, "RuName").isEmpty())
				throw new Fail(37, "Input data is invalid.", "Input data for tag <RuName> is invalid or missing.", "RuName");
			return tag("SessionID", "SID-" + ++sessions + "-" + Long.toHexString(System.nanoTime()));
		case "GeteBayDetails":
			return details(req);
		case "GetAllBidders":
			return bidders(req);
		case "GetItemTransactions":
			return itemTransactions(req);
		case "GetItemShipping":
			return itemShipping(req);
		default:
			throw new Fail(2, "Unsupported API call.", "The API call \"" + call + "\" is invalid or not supported in this release.", call);
		}
	}

	// ---- listings

	void seed(Instant now) throws Exception {
		for (int n = 1; n <= 250; n++) {
			Element item = store.createElement("Item");
			set(item, "Title", "Item " + n);
			set(item, "StartPrice", (10 + n) + ".00");
			set(item, "Currency", "USD");
			set(item, "Quantity", "" + (1 + n % 5));
			set(item, "PrimaryCategory/CategoryID", "20625");
			set(item, "SKU", "SKU-" + n);
			set(item, "ListingDuration", "Days_30");
			list(item, now.minus(n, ChronoUnit.DAYS));
		}
		Element one = items.get("110000000001");
		for (String[] v : new String[][] { { "A", "5.00", "3", "Red" }, { "B", "6.00", "4", "Blue" } }) {
			Element var = add(child(one, "Variations", true), "Variation");
			set(var, "SKU", v[0]);
			set(var, "StartPrice", v[1]);
			set(var, "Quantity", v[2]);
			set(var, "VariationSpecifics/NameValueList/Name", "Color");
			set(var, "VariationSpecifics/NameValueList/Value", v[3]);
		}
		Element ship = add(child(one, "ShippingDetails", true), "ShippingServiceOptions");
		set(ship, "ShippingService", "USPSPriority");
		set(ship, "ShippingServiceCost", "5.00");
		set(ship, "ShippingServiceAdditionalCost", "1.00");
		set(ship, "ShippingServicePriority", "1");
		order(1, now.minus(1, ChronoUnit.DAYS), "Completed", "buyer1", "110000000001", "110000000002");
		order(2, now.minus(5, ChronoUnit.DAYS), "Active", "buyer2", "110000000003");
		order(3, now.minus(10, ChronoUnit.DAYS), "Cancelled", "buyer3", "110000000001");
	}

	/** Gives the listing its id, times and selling status, and stores it. */
	void list(Element item, Instant start) throws Exception {
		String id = "" + nextId++, d = text(item, "ListingDuration");
		int days = d.startsWith("Days_") ? Integer.parseInt(d.substring(5)) : d.equals("GTC") ? 30 : 7;
		Instant end = start.plus(days, ChronoUnit.DAYS);
		item.insertBefore(store.createElement("ItemID"), item.getFirstChild()).setTextContent(id);
		set(item, "ListingDetails/StartTime", ISO.format(start));
		set(item, "ListingDetails/EndTime", ISO.format(end));
		set(item, "SellingStatus/CurrentPrice", text(item, "StartPrice"));
		set(item, "SellingStatus/QuantitySold", "0");
		set(item, "SellingStatus/ListingStatus", end.isAfter(Instant.now()) ? "Active" : "Completed");
		items.put(id, item);
	}

	String addItem(Element req) throws Exception {
		Element in = child(req, "Item", false);
		for (String f : new String[] { "Title", "StartPrice", "PrimaryCategory/CategoryID" })
			if (in == null || text(in, f).isEmpty())
				throw new Fail(37, "Input data is invalid.", "Input data for tag <Item." + f + "> is invalid or missing.", f);
		BigDecimal price;
		try {
			price = new BigDecimal(text(in, "StartPrice"));
		} catch (NumberFormatException e) {
			throw new Fail(37, "Input data is invalid.", "Input data for tag <Item.StartPrice> is invalid or missing.", "StartPrice");
		}
		Element item = (Element) store.importNode(in, true);
		String at = text(in, "ScheduleTime");
		list(item, at.isEmpty() ? Instant.now() : Instant.parse(at));
		// Fees are fixed amounts here, chosen only by whether the price reaches 100 and whether a
		// subtitle is given; the real service prices listings by its own fee schedule.
		BigDecimal insertion = new BigDecimal(price.compareTo(new BigDecimal(100)) >= 0 ? "0.60" : "0.30");
		BigDecimal subtitle = new BigDecimal(text(in, "SubTitle").isEmpty() ? "0.00" : "1.00");
		return times(item) + fees(text(in, "Currency"), insertion, subtitle);
	}

	String times(Element item) {
		return tag("ItemID", text(item, "ItemID")) + tag("StartTime", text(item, "ListingDetails/StartTime"))
				+ tag("EndTime", text(item, "ListingDetails/EndTime"));
	}

	static String fees(String currency, BigDecimal insertion, BigDecimal subtitle) {
		String c = currency.isEmpty() ? "USD" : currency, f = "";
		String[] names = { "InsertionFee", "SubtitleFee", "ListingFee" };
		BigDecimal[] amounts = { insertion, subtitle, insertion.add(subtitle) };
		for (int i = 0; i < 3; i++)
			f += "<Fee>" + tag("Name", names[i]) + "<Fee currencyID=\"" + c + "\">" + amounts[i] + "</Fee></Fee>";
		return "<Fees>" + f + "</Fees>";
	}

	Element item(Element req) throws Fail {
		Element item = items.get(text(req, "ItemID"));
		if (item == null)
			throw new Fail(17, "This item cannot be accessed.",
					"This item cannot be accessed because the listing has been deleted, is a Half.com listing, or you are not the seller.",
					text(req, "ItemID"));
		return item;
	}

	/** The listing, with only the variations that match VariationSKU or all VariationSpecifics given. */
	Element getItem(Element req) throws Fail {
		Element item = (Element) item(req).cloneNode(true), vars = child(item, "Variations", false);
		String sku = text(req, "VariationSKU");
		Element specs = child(req, "VariationSpecifics", false);
		for (Element v : vars == null ? List.<Element>of() : children(vars, "Variation"))
			if (!sku.isEmpty() && !sku.equals(text(v, "SKU")) || specs != null && !matches(v, specs))
				vars.removeChild(v);
		return item;
	}

	boolean matches(Element variation, Element specs) {
		for (Element nv : children(specs, "NameValueList")) {
			boolean found = false;
			for (Element mine : children(child(variation, "VariationSpecifics", false), "NameValueList"))
				found |= text(mine, "Name").equals(text(nv, "Name")) && text(mine, "Value").equals(text(nv, "Value"));
			if (!found)
				return false;
		}
		return true;
	}

	String sellerList(Element req) throws Exception {
		List<Element> found = new ArrayList<>();
		Instant[] start = range(req, "StartTime", 120), end = range(req, "EndTime", 120);
		if (start == null && end == null)
			throw new Fail(37, "Input data is invalid.", "StartTimeFrom and StartTimeTo, or EndTimeFrom and EndTimeTo, must be given.", "StartTimeFrom");
		for (Element item : items.values())
			if (within(item, "ListingDetails/StartTime", start) && within(item, "ListingDetails/EndTime", end))
				found.add(item);
		return page(req, found, "Item");
	}

	/** The From/To pair of the request, null when absent; a range over the limit is refused. */
	Instant[] range(Element req, String field, int maxDays) throws Fail {
		String from = text(req, field + "From"), to = text(req, field + "To");
		if (from.isEmpty() || to.isEmpty())
			return null;
		Instant[] r = { Instant.parse(from), Instant.parse(to) };
		if (Duration.between(r[0], r[1]).toDays() > maxDays)
			throw new Fail(21916, "Invalid time range.", "The " + field + " range must not be longer than " + maxDays + " days.", field + "From");
		return r;
	}

	boolean within(Element e, String path, Instant[] range) {
		Instant t = range == null ? null : Instant.parse(text(e, path));
		return range == null || !t.isBefore(range[0]) && !t.isAfter(range[1]);
	}

	/** One page (Pagination/EntriesPerPage, PageNumber) of the elements, with the paging of the reply. */
	String page(Element req, List<Element> all, String name) throws Exception {
		String per = text(req, "Pagination/EntriesPerPage"), no = text(req, "Pagination/PageNumber");
		int size = per.isEmpty() ? 25 : Integer.parseInt(per), n = no.isEmpty() ? 1 : Integer.parseInt(no);
		int pages = (all.size() + size - 1) / size, from = Math.min((n - 1) * size, all.size()), to = Math.min(n * size, all.size());
		StringBuilder b = new StringBuilder("<PaginationResult>" + tag("TotalNumberOfPages", "" + pages)
				+ tag("TotalNumberOfEntries", "" + all.size()) + "</PaginationResult>" + tag("HasMore" + name + "s", "" + (n < pages)));
		b.append("<").append(name).append("Array>");
		for (Element e : all.subList(from, to))
			b.append(xml(e));
		return b.append("</").append(name).append("Array>").append(tag(name + "sPerPage", "" + size)).append(tag("PageNumber", "" + n))
				.append(tag("Returned" + name + "CountActual", "" + (to - from))).toString();
	}

	/** Replaces the fields given (recursing into fields with children; variations matched by SKU). */
	String revise(Element req) throws Exception {
		Element in = child(req, "Item", false), item = item(in == null ? req : in);
		merge(item, in);
		return times(item) + fees(text(item, "Currency"), BigDecimal.ZERO, BigDecimal.ZERO);
	}

	void merge(Element into, Element from) {
		for (Element f : children(from, null)) {
			Element mine = f.getTagName().equals("Variation") ? null : child(into, f.getTagName(), false);
			if (f.getTagName().equals("Variation"))
				for (Element v : children(into, "Variation"))
					mine = text(v, "SKU").equals(text(f, "SKU")) ? v : mine;
			if (mine != null && !children(f, null).isEmpty() && !children(mine, null).isEmpty())
				merge(mine, f);
			else if (mine != null)
				into.replaceChild(store.importNode(f, true), mine);
			else
				into.appendChild(store.importNode(f, true));
		}
	}

	String endItem(Element req) throws Fail {
		Element item = item(req);
		if (text(item, "SellingStatus/ListingStatus").equals("Completed"))
			throw new Fail(1047, "Auction already closed.", "The auction has already been closed.", text(req, "ItemID"));
		set(item, "ListingDetails/EndTime", ISO.format(Instant.now()));
		set(item, "SellingStatus/ListingStatus", "Completed");
		return tag("EndTime", text(item, "ListingDetails/EndTime"));
	}

	// ---- orders

	void order(int n, Instant created, String status, String buyer, String... itemIds) {
		Element o = store.createElement("Order");
		set(o, "OrderID", "ORD-" + n);
		set(o, "OrderStatus", status);
		set(o, "CreatedTime", ISO.format(created));
		set(o, "BuyerUserID", buyer);
		BigDecimal total = BigDecimal.ZERO;
		for (String id : itemIds) {
			Element t = add(child(o, "TransactionArray", true), "Transaction");
			String price = text(items.get(id), "StartPrice");
			set(t, "TransactionID", "T" + n + id.substring(id.length() - 2));
			set(t, "Item/ItemID", id);
			set(t, "QuantityPurchased", "1");
			set(t, "TransactionPrice", price);
			set(t, "CreatedDate", ISO.format(created));
			set(t, "Buyer/UserID", buyer);
			set(t, "MonetaryDetails/Payments/Payment/PaymentAmount", price);
			set(t, "MonetaryDetails/Payments/Payment/PaymentStatus", "Succeeded");
			total = total.add(new BigDecimal(price));
		}
		set(o, "Total", total.toString());
		set(o, "AmountPaid", status.equals("Completed") ? total.toString() : "0.00");
		if (status.equals("Completed")) {
			Element p = child(child(o, "MonetaryDetails/Payments", true), "Payment", true);
			set(p, "Payer", buyer);
			set(p, "PaymentAmount", total.toString());
			set(p, "PaymentStatus", "Succeeded");
			set(p, "PaymentTime", ISO.format(created));
		}
		orders.add(o);
	}

	String getOrders(Element req) throws Exception {
		List<String> ids = new ArrayList<>();
		for (Element id : children(child(req, "OrderIDArray", false), "OrderID"))
			ids.add(id.getTextContent().trim());
		Instant[] created = range(req, "CreateTime", 90);
		if (ids.isEmpty() && created == null)
			throw new Fail(37, "Input data is invalid.", "CreateTimeFrom and CreateTimeTo, or OrderIDArray, must be given.", "CreateTimeFrom");
		String status = text(req, "OrderStatus"), role = text(req, "OrderRole");
		List<Element> found = new ArrayList<>();
		for (Element o : orders)
			if ((ids.isEmpty() || ids.contains(text(o, "OrderID"))) && within(o, "CreatedTime", created) && !role.equals("Buyer")
					&& (status.isEmpty() || status.equals("All") || status.equals(text(o, "OrderStatus"))))
				found.add(o);
		return page(req, found, "Order");
	}

	String completeSale(Element req) throws Fail {
		for (Element o : orders)
			for (Element t : children(child(o, "TransactionArray", false), "Transaction"))
				if (text(t, "Item/ItemID").equals(text(req, "ItemID")) && text(t, "TransactionID").equals(text(req, "TransactionID"))) {
					if (text(req, "Shipped").equals("true"))
						set(o, "ShippedTime", ISO.format(Instant.now()));
					if (text(req, "Paid").equals("true"))
						set(o, "PaidTime", ISO.format(Instant.now()));
					return "";
				}
		throw new Fail(21919, "Transaction not found.", "No transaction " + text(req, "TransactionID") + " of item " + text(req, "ItemID") + ".",
				text(req, "TransactionID"));
	}

	/** The transactions of the listing in the orders. */
	List<Element> transactions(String itemId) {
		List<Element> r = new ArrayList<>();
		for (Element o : orders)
			for (Element t : children(child(o, "TransactionArray", false), "Transaction"))
				if (text(t, "Item/ItemID").equals(itemId))
					r.add(t);
		return r;
	}

	String itemTransactions(Element req) throws Exception {
		return "<Item>" + tag("ItemID", text(item(req), "ItemID")) + "</Item>" + page(req, transactions(text(req, "ItemID")), "Transaction");
	}

	/** Each purchase of the listing is an offer; the highest is the high bid. */
	String bidders(Element req) throws Fail {
		Element item = item(req);
		String offers = "", high = "", highest = "0.00";
		for (Element t : transactions(text(req, "ItemID"))) {
			offers += "<Offer>" + tag("Action", "Purchase") + tag("MaxBid", text(t, "TransactionPrice")) + tag("Quantity", text(t, "QuantityPurchased"))
					+ tag("TimeBid", text(t, "CreatedDate")) + "<User>" + tag("UserID", text(t, "Buyer/UserID")) + "</User></Offer>";
			if (new BigDecimal(text(t, "TransactionPrice")).compareTo(new BigDecimal(highest)) > 0) {
				highest = text(t, "TransactionPrice");
				high = text(t, "Buyer/UserID");
			}
		}
		return "<BidArray>" + offers + "</BidArray>" + tag("HighBidder", high) + tag("HighestBid", highest)
				+ tag("ListingStatus", text(item, "SellingStatus/ListingStatus"));
	}

	/** The listing's shipping services, costed for QuantitySold. */
	String itemShipping(Element req) throws Fail {
		Element item = item(req);
		int quantity = text(req, "QuantitySold").isEmpty() ? 1 : Integer.parseInt(text(req, "QuantitySold"));
		String r = "";
		for (Element s : children(child(item, "ShippingDetails", false), "ShippingServiceOptions")) {
			BigDecimal extra = new BigDecimal(text(s, "ShippingServiceAdditionalCost").isEmpty() ? "0" : text(s, "ShippingServiceAdditionalCost"));
			BigDecimal cost = new BigDecimal(text(s, "ShippingServiceCost")).add(extra.multiply(new BigDecimal(quantity - 1)));
			r += "<ShippingServiceOptions>" + tag("ShippingService", text(s, "ShippingService")) + tag("ShippingServiceCost", cost.toString())
					+ tag("ShippingServicePriority", text(s, "ShippingServicePriority")) + "</ShippingServiceOptions>";
		}
		return "<ShippingDetails>" + r + "</ShippingDetails>";
	}

	/** The details named by DetailName (all when none is). */
	String details(Element req) {
		List<String> wanted = new ArrayList<>();
		for (Element d : children(req, "DetailName"))
			wanted.add(d.getTextContent().trim());
		StringBuilder b = new StringBuilder();
		for (String[] d : DETAILS)
			if (wanted.isEmpty() || wanted.contains(d[0]))
				for (String row : d[2].split(";")) {
					b.append('<').append(d[0]).append('>');
					for (int i = 0; i < d[1].split(",").length; i++)
						b.append(tag(d[1].split(",")[i], row.split(",")[i]));
					b.append("</").append(d[0]).append('>');
				}
		return b + tag("DetailVersion", "1") + tag("UpdateTime", "2024-01-01T00:00:00.000Z");
	}

	// ---- XML helpers

	static String tag(String name, String text) {
		return "<" + name + ">" + text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;") + "</" + name + ">";
	}

	static String xml(Node n) throws Exception {
		StringWriter w = new StringWriter();
		var t = TransformerFactory.newInstance().newTransformer();
		t.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
		t.transform(new DOMSource(n), new StreamResult(w));
		return w.toString();
	}

	/** The child elements of that name (all for null). */
	static List<Element> children(Element e, String name) {
		List<Element> r = new ArrayList<>();
		for (Node c = e == null ? null : e.getFirstChild(); c != null; c = c.getNextSibling())
			if (c instanceof Element && (name == null || ((Element) c).getTagName().equals(name)))
				r.add((Element) c);
		return r;
	}

	/** The first element at the path below e, created when create is set. */
	Element child(Element e, String path, boolean create) {
		for (String step : path.split("/")) {
			List<Element> c = children(e, step);
			e = !c.isEmpty() ? c.get(0) : create ? add(e, step) : null;
		}
		return e;
	}

	Element add(Element parent, String name) {
		return (Element) parent.appendChild(store.createElement(name));
	}

	void set(Element e, String path, String text) {
		child(e, path, true).setTextContent(text);
	}

	static String text(Element e, String path) {
		for (String step : path.split("/")) {
			List<Element> c = children(e, step);
			e = c.isEmpty() ? null : c.get(0);
		}
		return e == null ? "" : e.getTextContent().trim();
	}
}
