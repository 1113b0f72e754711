package MideNia;

import java.util.Hashtable;
import java.util.Vector;

/**
 * The base of the writers of a request's records: each pushed item reaches writeRecord through
 * onChildCompleted, between writeHeader and writeFooter. No selected column means every column.
 */
public abstract class BaseWriter implements ResultHandler {

	protected boolean useDefaultColumns;
	protected Vector columns = new Vector();
	protected Hashtable selectedColumns = new Hashtable();
	protected Hashtable aliases = new Hashtable();

	/**
	 * The list itself is returned, so a caller's changes affect this writer.
	 */
	protected Vector defaultColumns() {
		return columns;
	}

	/** The name a column is written under, null for its own. */
	protected String getColumnAlias(String name) {
		// Null when no alias was set for the name.
		return (String) aliases.get(name);
	}

	public void setColumnAlias(String name, String alias) {
		// A later alias for the same name replaces the earlier one; Hashtable throws on a null
		// name or alias.
		aliases.put(name, alias);
	}

	public void writeHeader(RequestContext context) throws DriverException {
	}

	public abstract void writeRecord(RequestContext context, RequestInput input) throws DriverException;

	public void writeFooter(RequestContext context) throws DriverException {
	}

	@Override
	public void onChildCompleted(RequestContext context, RequestInput item) throws DriverException {
		// Each completed item is written at once; nothing is buffered.
		writeRecord(context, item);
	}
}
