package MideNia;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Hashtable;

/**
 * Helpers of the API calls: the tables' and operations' schemas (src/main/resources/MideNia/trading-tables.txt),
 * requests and their options, and operator checks.
 */
public class ApiHelper {

	protected static Hashtable<String, ApiDocument> documents;

	/**
	 * The table's schema (one without columns for a table it does not know); its attributes go into
	 * the call's working item where that has none of the name.
	 */
	public static ApiDocument getDocument(CallContext context, String table) throws DriverException {
		ApiDocument d = getTemplate(context.getConnection(), table, false);
		ResultItem item = context.getResultItem();
		// Values the item already has are kept; the schema only fills the gaps.
		for (String k : d.attributes.keySet())
			if (item.getValueCount(k) == 0)
				item.setValue(k, d.attributes.get(k));
		return d;
	}

	/** The definition of a table or operation; for an unknown name an error when required, else one without columns. */
	public static ApiDocument getTemplate(ConnectionConfig connection, String name, boolean required) throws DriverException {
		// The schema file is read on first use and kept for every later call.
		if (documents == null)
			documents = read();
		// A null name finds nothing and yields a document with no columns, or the error when
		// required.
		ApiDocument d = name == null ? null : documents.get(StringUtils.toLowerCase(name));
		if (d == null && required)
			throw ErrorFactory.create("The table '{0}' is not supported", name);
		// Unknown names get a new empty document on each call, which is not added to the cache.
		return d != null ? d : new ApiDocument(name);
	}

	private static Hashtable<String, ApiDocument> read() throws DriverException {
		Hashtable<String, ApiDocument> docs = new Hashtable<>();
		ApiDocument d = null;
		try (BufferedReader r = new BufferedReader(new InputStreamReader(
				ApiHelper.class.getResourceAsStream("trading-tables.txt"), StandardCharsets.UTF_8))) {
			for (String line; (line = r.readLine()) != null;) {
				// Tokens are split on runs of whitespace. Blank lines and lines whose first token
				// starts with "#" are skipped.
				String[] t = line.trim().split("\\s+");
				if (t[0].isEmpty() || t[0].startsWith("#"))
					continue;
				// A "table" line starts a document, and the lines after it add columns to it, e.g.
				// "table Items" then "ItemID key type=5".
				if (t[0].equals("table"))
					docs.put(StringUtils.toLowerCase(t[1]), d = new ApiDocument(t[1]));
				// Only the exact token "key" marks a key column.
				ColumnDef c = t[0].equals("table") ? null : new ColumnDef(t[0], Arrays.asList(t).contains("key"));
				for (int i = t[0].equals("table") ? 2 : 1; i < t.length; i++) {
					int eq = t[i].indexOf('=');
					// The split is at the first "=", and a bare token means "true". E.g. "path=/x"
					// gives path → "/x", and "readonly" gives readonly → "true". Names are
					// lower-cased; values are kept as written.
					String k = StringUtils.toLowerCase(eq < 0 ? t[i] : t[i].substring(0, eq)), v = eq < 0 ? "true" : t[i].substring(eq + 1);
					// A table line's tokens become table attributes. For a column, type must be an
					// integer or parsing throws, pseudo sets ispseudocolumn, and the rest are
					// stored as "other:<name>".
					if (c == null)
						d.attributes.put(k, v);
					else if (k.equals("type"))
						c.dataType = Integer.parseInt(v);
					else if (k.equals("pseudo"))
						c.attributes.put("ispseudocolumn", v);
					else if (!k.equals("key"))
						c.attributes.put("other:" + k, v);
				}
				if (c != null) {
					// A column belongs to the latest table line above it.
					c.tableName = d.name;
					d.columns.add(c);
				}
			}
		} catch (IOException e) {
			throw ErrorFactory.create(e);
		}
		return docs;
	}

	public static HttpRequest create(ConnectionConfig config) {
		return new HttpRequest(config, new Hashtable());
	}

	/** The options of the call's request: its "url" and "requesttype". */
	public static Hashtable getRequestOptions(CallContext context) throws DriverException {
		Hashtable options = new Hashtable();
		// Only inputs that are present are copied.
		for (String n : new String[] { "url", "requesttype" })
			if (context.getInput(n) != null)
				options.put(n, context.getInput(n));
		return options;
	}

	public static String getPropertyValue(ConnectionBase connection, String name) {
		return ((ConnectionInfo) connection).getProperty(name);
	}

	/** True when the operator is in the comma list (EQUAL alone when there is no list). */
	public static boolean isOperatorSupported(String supported, ComparisonOperator op) {
		// E.g. supported "=,<,>" accepts "<"; a null list accepts only "=".
		return StringUtils.contains(StringUtils.split(StringUtils.coalesce(supported, "="), true, ",", true), op.text, true);
	}
}
