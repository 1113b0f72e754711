package MideNia;

/**
 * Options that go with a query and the conversion of its values: the first row of the request to
 * send (offset), the trace tag, batching, the filter mode and the names of the key columns.
 */
public class QueryOptions {

	/**
	 * The index of the first row of the request to send.
	 */
	public int offset;
	public String traceTag;
	public boolean batchEnabled = true;
	public int filterMode;
	public String[] keys;

	/**
	 * The copy shares the keys array with this object.
	 */
	public QueryOptions copy() {
		QueryOptions o = new QueryOptions();
		o.offset = offset;
		o.traceTag = traceTag;
		o.batchEnabled = batchEnabled;
		o.filterMode = filterMode;
		o.keys = keys;
		return o;
	}

	/** The LIMIT of a SELECT, -1 for none. */
	public int pageSize = -1;

	public int getPageSize() {
		return pageSize;
	}
}
