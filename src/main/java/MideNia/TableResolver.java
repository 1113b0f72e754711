package MideNia;

import java.util.Vector;

/**
 * Reads an aggregate as rows: a temporary table of the connection by name, or XML text with one row
 * for each top-level element.
 */
public class TableResolver {

	/**
	 * The rows of an XML aggregate hold each child element's text (its inner markup when it has
	 * children); an element without children gives a row holding its own name and text.
	 */
	public static ResultItem[] resolve(DataSource source, String name, String key, String rowKey, boolean required,
			boolean ignoreCase) throws DriverException {
		// A table of the connection wins over any reading of the name as XML.
		ResultItem[] table = source == null ? null : source.getTable(name);
		if (table != null)
			return table;
		// Text that is not a table name must begin with '<'; leading blanks fail too.
		if (!name.startsWith("<"))
			throw ErrorFactory.create("'{0}' was not recognized as a valid table name or aggregate.", name);
		Vector<ResultItem> rows = new Vector<>();
		// The wrapper lets several top-level elements parse as one document.
		// "<a><x>1</x></a><a><x>2</x></a>" gives two rows, x=1 and x=2.
		for (Object o : XmlNode.parse("<r>" + name + "</r>").children) {
			XmlNode e = (XmlNode) o;
			ResultRow row = new ResultRow();
			if (e.children.isEmpty())
				row.addValue(e.name, e.getText());
			for (Object c : e.children)
				row.addValue(((XmlNode) c).name, ((XmlNode) c).getContent());
			rows.add(row);
		}
		return rows.toArray(new ResultItem[0]);
	}
}
