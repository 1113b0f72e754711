package MideNia;

import java.util.Hashtable;
import java.util.Vector;

/**
 * The schema of an API table: its attributes (elementMap, relativexpath) and its columns.
 */
public class ApiDocument implements OptionSource {

	protected String name;
	/** The table's attributes, by lower-case name. */
	protected Hashtable<String, String> attributes = new Hashtable<>();
	protected Vector<ColumnDef> columns = new Vector<>();

	public ApiDocument(String name) {
		this.name = name;
	}

	public ColumnDef[] getColumns() {
		// A new array on each call, so changing it leaves the document's column list alone.
		return columns.toArray(new ColumnDef[0]);
	}

	/** The column of that name (ignoring case), or null. */
	public ColumnDef getColumn(String name) {
		// When two names differ only in case, the first one added wins.
		for (ColumnDef c : columns)
			if (c.getName().equalsIgnoreCase(name))
				return c;
		return null;
	}

	@Override
	public String getOption(String name) {
		// The name is lower-cased because attributes are stored lower-case; a missing option gives
		// null.
		return attributes.get(StringUtils.toLowerCase(name));
	}
}
