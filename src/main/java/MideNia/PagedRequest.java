package MideNia;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.JsonNodeFactory;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

/**
 * Reads the rows of a JSON reply. Paths start at "/json" (the document); arrays on the way are crossed
 * and "[]" may mark them. The rows are the nodes at the outermost of the paths; each row fills the
 * call's output row, then goes to the handler. A push column takes the text of the nodes at its paths
 * (under a row path: read from the row; else from the document), a pull column their JSON.
 */
public class PagedRequest {

	/** Several values of a push column are joined with "," into one. */
	public static final int FLAG_DELIMITED = 1;

	protected CallContext context;
	protected RequestProcessor handler;
	protected boolean strict;
	protected Hashtable push = new Hashtable();
	protected Hashtable pull = new Hashtable();
	protected HashMap indexMap;
	protected List<String> paths = new ArrayList<>();
	protected int mode;

	public PagedRequest(CallContext context) {
		this.context = context;
	}

	/** When strict, a reply without rows at the paths is an error. */
	public void setStrict(boolean strict) {
		this.strict = strict;
	}

	/** The reader never follows a reply's next link: its callers page themselves. */
	public void setAutoFetch(boolean autoFetch) {
	}

	public void setHandler(RequestProcessor handler) {
		this.handler = handler;
	}

	/** Path to column: the text of the node. */
	public void setPushColumns(Hashtable push) {
		this.push = push;
	}

	/** Path to column: the JSON of the node (an array of them when there are several). */
	public void setPullColumns(Hashtable pull) {
		this.pull = pull;
	}

	/** Lower-case column name to its place in the row; only these columns are filled, in that order. */
	public void setIndexMap(HashMap indexMap) {
		this.indexMap = indexMap;
	}

	public void setPaths(ArrayList paths) {
		this.paths = paths;
	}

	public void setMode(int mode) {
		this.mode = mode;
	}

	/** Reads a reply: its rows at the outermost paths, with the document's values. */
	public void parse(String json) throws DriverException {
		JsonNode doc = read(json);
		int count = 0;
		// A path under another path gives no rows of its own: with "/json/a" and "/json/a/b", rows
		// come from "/json/a" only. Each emitted row counts as 1.
		for (String p : paths)
			if (outermost(p))
				for (JsonNode row : select(doc, p))
					count += emit(doc, row, p);
		// A reply with no rows passes unless strict is set.
		if (strict && count == 0)
			throw ErrorFactory.create("The reply has no rows at {0}.", String.join(", ", paths));
	}

	/** Reads a part of a reply (such as a row's child nodes) as if it stood at the first path; there is no document. */
	public void fetch(String json) throws DriverException {
		// A top-level array gives one row per element; a single object gives one row. Columns
		// outside the row get nothing, since there is no document. Needs at least one path.
		for (JsonNode row : flat(List.of(read(json))))
			emit(null, row, paths.get(0));
	}

	private boolean outermost(String path) {
		// Compared with a trailing '/', so "/json/ab" does not count as under "/json/a".
		for (String p : paths)
			if (path.startsWith(p + "/"))
				return false;
		return true;
	}

	private int emit(JsonNode doc, JsonNode row, String rowPath) throws DriverException {
		Map<String, Vector<String>> values = new LinkedHashMap<>();
		// Push columns come first, then pull; a column named in both tables gets both kinds of
		// values.
		for (Hashtable columns : new Hashtable[] { push, pull })
			for (Object p : columns.keySet()) {
				String path = (String) p;
				// A path under the row path is read from the row by its remainder:
				// "/json/items/name" under "/json/items" reads "/name". Without a document, the
				// other paths give no nodes.
				List<JsonNode> nodes = path.startsWith(rowPath + "/") ? select(row, path.substring(rowPath.length()))
						: doc != null ? select(doc, path) : List.of();
				// Created even when there are no nodes. A push column adds one text per node: a
				// scalar's text, or the JSON of an object or array.
				Vector<String> v = values.computeIfAbsent((String) columns.get(p), k -> new Vector<>());
				// A pull column gets one value: the single node's JSON, or a JSON array of all its
				// nodes.
				if (columns == pull && !nodes.isEmpty())
					v.add(nodes.size() == 1 ? nodes.get(0).toString() : JsonNodeFactory.instance.arrayNode().addAll(nodes).toString());
				else if (columns == push)
					for (JsonNode n : nodes)
						v.add(n.isValueNode() ? n.asText() : n.toString());
			}
		List<String> names = new ArrayList<>(values.keySet());
		if (indexMap != null) {
			// Columns missing from the index map are dropped, and the rest are put in the map's
			// order.
			names.removeIf(n -> !indexMap.containsKey(StringUtils.toLowerCase(n)));
			// Names are looked up in lower case, to match the keys of setIndexMap.
			names.sort((a, b) -> (Integer) indexMap.get(StringUtils.toLowerCase(a)) - (Integer) indexMap.get(StringUtils.toLowerCase(b)));
		}
		// The same output row is filled for every row; a column with no values is not set.
		ResultItem item = context.getOutput();
		for (String n : names) {
			Vector<String> v = values.get(n);
			// The mode must equal the flag exactly; the values "a" and "b" then become the one
			// value "a,b".
			if (mode == FLAG_DELIMITED && v.size() > 1)
				v = new Vector<>(List.of(String.join(",", v)));
			if (!v.isEmpty())
				item.setValues(n, v);
		}
		// The handler gets each row as soon as it is filled, before the next row is read.
		handler.processResponse(context);
		return 1;
	}

	static JsonNode read(String json) throws DriverException {
		try {
			// Any parse error becomes a DriverException.
			return new ObjectMapper().readTree(json);
		} catch (Exception e) {
			throw ErrorFactory.create(e);
		}
	}

	/** The nodes at the path, arrays crossed ("/json" is the node itself). */
	static List<JsonNode> select(JsonNode node, String path) {
		// The start node is flattened too, so a top-level array is crossed before the first step.
		List<JsonNode> nodes = flat(List.of(node));
		String[] steps = path.split("/");
		// "/json/a".split("/") gives "", "json", "a", so such paths start at index 2 and other
		// paths at 0. Empty steps and "[]" are skipped.
		for (int i = path.startsWith("/json/") || path.equals("/json") ? 2 : 0; i < steps.length; i++)
			if (!steps[i].isEmpty() && !steps[i].equals("[]")) {
				// A node whose member is missing or null drops out, and so does a node that is not
				// an object.
				List<JsonNode> next = new ArrayList<>();
				for (JsonNode n : nodes)
					if (n.hasNonNull(steps[i]))
						next.add(n.get(steps[i]));
				// Arrays reached here are crossed: each element goes on as a node of its own.
				nodes = flat(next);
			}
		return nodes;
	}

	private static List<JsonNode> flat(List<JsonNode> nodes) {
		List<JsonNode> r = new ArrayList<>();
		// Flattens one level only; an array inside an array stays a single node.
		for (JsonNode n : nodes)
			if (n.isArray())
				n.forEach(r::add);
			else
				r.add(n);
		return r;
	}
}
