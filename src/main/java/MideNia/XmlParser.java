package MideNia;

import java.util.Enumeration;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Set;
import java.util.Vector;

/**
 * Reads an XML reply into rows, one for each element at the repeat path (absolute; a trailing "/"
 * is the element itself; "!null" gives none). A row names each value by its path below that element,
 * steps joined by "_" and attributes as "path@name"; a repeated element adds values to one name when
 * repeats collapse, else its n-th copy is named "name_n" (n from 1). Rows are read once the whole
 * reply is in (finish); then each in turn is put in the context's output and handed to the listener.
 */
public class XmlParser {

	protected CallContext context;
	protected RequestHandler listener;
	protected StringBuilder buffer = new StringBuilder();
	/**
	 * These tables start empty, so finish works even when their setters were never called.
	 */
	protected Hashtable columnMap = new Hashtable();
	protected Hashtable aggregates = new Hashtable();
	protected Hashtable repeatColumns = new Hashtable();
	protected String repeatPath;
	protected String detailPath;
	protected boolean collapse;
	protected Vector rows = new Vector();

	public XmlParser(CallContext context) {
		this.context = context;
	}

	public void setListener(RequestHandler listener) {
		this.listener = listener;
	}

	/** The reply's status and headers; rows do not depend on them. */
	public void setResponseInfo(Hashtable info) {
	}

	/** The reply arrives as text already, so its content type changes nothing. */
	public void setContentType(String type) {
	}

	/** Chunks are always kept until finish. */
	public void setIncremental(boolean incremental) {
	}

	public void setCollapseRepeats(boolean collapse) {
		this.collapse = collapse;
	}

	/** Sets the repeat path and the values (absolute path to name) copied into every row. */
	public void configure(Hashtable columnMap, String repeatPath, boolean ignoreNamespaces) {
		this.columnMap = columnMap;
		this.repeatPath = repeatPath;
	}

	/** The outer XML of the elements at each path (absolute, or below the repeat element), by name. */
	public void setAggregates(Hashtable aggregates) {
		this.aggregates = aggregates;
	}

	/** Gives one row for each element at this path inside a repeat element, in place of one row for it. */
	public void setDetailPath(String path) {
		detailPath = path;
	}

	/** The values at each absolute path, all of them, by name. */
	public void setRepeatColumns(Hashtable columns) {
		repeatColumns = columns;
	}

	public void parse(String chunk) throws DriverException {
		buffer.append(chunk);
	}

	public void parse(String xml, String repeatPath) throws DriverException {
		this.repeatPath = repeatPath;
		// This replaces any buffered chunks rather than adding to them.
		buffer = new StringBuilder(xml);
		finish();
	}

	public Vector getRows() {
		return rows;
	}

	public void finish() throws DriverException {
		XmlNode root = XmlNode.parse(buffer.toString());
		// These selects have no element to be relative to. The detail and repeat paths must
		// therefore be absolute, null, or "!null".
		Vector<XmlNode> details = select(root, null, detailPath);
		for (XmlNode e : select(root, null, repeatPath)) {
			Vector<XmlNode> mine = new Vector<>();
			for (XmlNode d : details)
				if (contains(e, d))
					mine.add(d);
			// Without a detail path, one null entry gives the repeat element one row. With a
			// detail path, a repeat element holding no detail element gives no row.
			if (detailPath == null)
				mine.add(null);
			for (XmlNode d : mine) {
				// Each row leaves out every other detail element, so one detail's row never holds
				// a sibling detail's values.
				Set<XmlNode> skip = new HashSet<>(details);
				skip.remove(d);
				ResultRow row = new ResultRow();
				collect(e, "", row, skip);
				add(root, e, row, columnMap, false);
				add(root, e, row, aggregates, true);
				add(root, e, row, repeatColumns, false);
				rows.add(row);
			}
		}
		// Rows reach the listener only once every row is built, one at a time through the
		// context's output. A listener must be set whenever there are rows.
		for (Object row : rows) {
			ResultItem out = context.getOutput();
			out.removeValue("*");
			StringUtils.copyValues((ResultItem) row, out, true);
			listener.onRowFetched(context);
		}
	}

	/** The elements at an absolute path, or at a path below the element e. */
	private static Vector<XmlNode> select(XmlNode root, XmlNode e, String path) {
		if (path == null || path.equals("!null"))
			return new Vector<>();
		// A trailing "/" is dropped, so "/Root/A/" selects as "/Root/A".
		path = path.endsWith("/") ? path.substring(0, path.length() - 1) : path;
		if (!path.startsWith("/"))
			return e.select(path);
		// "/Root/A/B" gives the steps "Root" and "A/B". "/Root" gives one step, so the root is
		// asked for "". A first step not naming the root (in any case) selects nothing.
		String[] steps = path.substring(1).split("/", 2);
		return root.name.equalsIgnoreCase(steps[0]) ? root.select(steps.length > 1 ? steps[1] : "") : new Vector<>();
	}

	/**
	 * This checks identity, depth first, and e counts as containing itself.
	 */
	private static boolean contains(XmlNode e, XmlNode d) {
		if (e == d)
			return true;
		for (Object c : e.children)
			if (contains((XmlNode) c, d))
				return true;
		return false;
	}

	private void collect(XmlNode e, String prefix, ResultRow row, Set<XmlNode> skip) {
		Hashtable<String, Integer> seen = new Hashtable<>();
		for (Object o : e.children) {
			XmlNode c = (XmlNode) o;
			if (skip.contains(c))
				continue;
			// n counts earlier siblings of the same name, ignoring case and skipped elements.
			// Three <item> give "item", "item_1" and "item_2", or "item" three times when repeats
			// collapse.
			int n = seen.merge(c.name.toLowerCase(), 1, Integer::sum) - 1;
			String name = prefix + c.name + (n > 0 && !collapse ? "_" + n : "");
			for (String a : c.attributes.keySet())
				row.addValue(name + "@" + a, c.attributes.get(a));
			// Only leaves give text. An element with children gives its attributes, and its
			// children's values under "name_".
			if (c.children.isEmpty())
				row.addValue(name, c.getText());
			else
				collect(c, name + "_", row, skip);
		}
	}

	/** Adds the text (or outer XML) of the elements at each path of the table under its name. */
	private static void add(XmlNode root, XmlNode e, ResultRow row, Hashtable paths, boolean outer) {
		for (Enumeration k = paths.keys(); k.hasMoreElements();) {
			String path = (String) k.nextElement();
			// a path holding "_{0}" names its values by the path without it, "/" as "_" (as the rows'
			// aggregate columns read them)
			String name = path.contains("_{0}") ? path.replace("/", "_").replace("_{0}", "") : (String) paths.get(path);
			// "/Root/Item_{0}/Price" is named "_Root_Item_Price" and selects "/Root/Item/Price".
			// The table's own name is used only when the path has no "_{0}".
			for (XmlNode n : select(root, e, path.replace("_{0}", "")))
				row.addValue(name, outer ? n.toString() : n.getText());
		}
	}
}
