package MideNia;

/**
 * A value sent with an API call under a name: a filter of the WHERE (with its operator and column),
 * a SET or VALUES pair, or a plain request parameter.
 */
public class FilterValue {

	protected String name;
	protected String value;
	protected ComparisonOperator operator;
	protected ColumnDef column;

	public FilterValue(String name, String value) {
		// A plain value compares with EQUAL and has no column.
		this(name, value, ComparisonOperator.EQUAL, null);
	}

	public FilterValue(String name, String value, ComparisonOperator operator, ColumnDef column) {
		this.name = name;
		this.value = value;
		this.operator = operator;
		this.column = column;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getValue() {
		return value;
	}

	/**
	 * Null for values made with the two-argument constructor.
	 */
	public ColumnDef getColumn() {
		return column;
	}
}
