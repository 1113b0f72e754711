package MideNia;

import java.util.Hashtable;

/**
 * The statement-to-call builder as the operations run it: the connection and command type are set,
 * then execute resolves the call, its filters and output selectors.
 */
public class ApiCall extends EbayRequestBuilder {

	protected ConnectionConfig connection;

	public ApiCall(BaseNode statement, ApiDocument document) {
		super(statement, document);
	}

	public void setConnection(ConnectionConfig connection) {
		this.connection = connection;
	}

	public void setCommandType(SqlCommandType type) {
		commandType = type;
	}

	/** The definition whose options (other:path, other:apirequestmethod) the REST call takes. */
	public void setTemplate(ApiDocument template) {
		tableInfo = template;
	}

	public void execute() throws DriverException {
		// The call and its filters are resolved before the output selectors are added.
		prepare();
		addOutputSelectors();
	}

	/** The filters by post name. */
	public Hashtable<String, FilterValue> getFilterValues() {
		return filterValues;
	}

	/** The SET or VALUES pairs of an UPDATE or INSERT, by the column's post name. */
	public Hashtable<String, FilterValue> getAuxFilterNodes() {
		Hashtable<String, FilterValue> pairs = new Hashtable<>();
		// Only a command with a source SELECT yields pairs; any other gives an empty table.
		SelectCommand values = root instanceof BaseCommand ? ((BaseCommand) root).getSelect() : null;
		// Pairs go by position: the i-th target column takes the i-th SELECT value. Extra entries
		// on the longer side are left out.
		for (int i = 0; values != null && i < root.getColumns().size() && i < values.getColumns().size(); i++) {
			ColumnDef c = table.getColumn(root.getColumns().get(i).getName());
			// Columns the table does not define are skipped.
			if (c != null)
				pairs.put(getPostName(c), new FilterValue(getPostName(c), values.getColumns().get(i).evaluate().asString(null),
						ComparisonOperator.EQUAL, c));
		}
		return pairs;
	}

	/** The values of the filters and parameters by lower-case column name. */
	public Hashtable getParameters() {
		Hashtable p = new Hashtable();
		// Two filters on one column name, whatever its case, keep only one value, and Hashtable
		// order decides which.
		for (Object f : filterValues.values())
			p.put(StringUtils.toLowerCase(((FilterValue) f).getColumn().getName()), ((FilterValue) f).getValue());
		return p;
	}

	/**
	 * The REST call's resource: the option other:path, each "{name}" in it the filter of that post name,
	 * then the other filters and parameters as the query.
	 */
	public String getQueryString() {
		String path = StringUtils.coalesce(tableInfo.getOption("other:path"), "");
		StringBuilder query = new StringBuilder();
		for (Object o : filterValues.values()) {
			FilterValue f = (FilterValue) o;
			// For example, path "/items/{ItemID}" with filter ItemID=5 gives "/items/5"; a filter
			// Limit=10 not in the path adds "?Limit=10".
			if (path.contains("{" + f.getName() + "}"))
				path = path.replace("{" + f.getName() + "}", StringUtils.urlEncode(f.getValue()));
			else
				query.append(query.length() == 0 ? "?" : "&").append(StringUtils.urlEncode(f.getName())).append('=')
						.append(StringUtils.urlEncode(f.getValue()));
		}
		// The order of the query's parameters follows the Hashtable and is not fixed.
		return path + query;
	}
}
