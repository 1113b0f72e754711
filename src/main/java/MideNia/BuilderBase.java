package MideNia;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

/**
 * The base of the builders that turn a statement into an API call: the statement, its table's schema,
 * and the filters of its WHERE.
 */
public abstract class BuilderBase {

	protected BaseNode root;
	protected ApiDocument table;
	protected ApiDocument tableInfo;
	protected SqlCommandType commandType;
	/**
	 * Filters are keyed by column name, so a second filter on the same column replaces the first.
	 */
	protected Hashtable filterValues = new Hashtable();
	protected Hashtable methodFilters;
	protected Object filterContext;

	public BuilderBase(BaseNode root, ApiDocument document) {
		this.root = root;
		this.table = this.tableInfo = document;
	}

	/** The error a filter recorded; none here. */
	public DriverException getError() {
		return null;
	}

	/**
	 * Hands each "column op value" of the WHERE's ANDs to addFilter (an IN list as the values of the
	 * right operand) and then adds the default filters; a refused filter with a recorded error stops
	 * the walk. Comparisons of columns the schema lacks, or with no literal, are left out.
	 */
	public void prepare() throws DriverException {
		analyzeWhere(root.getCriteria(), filterContext, true);
	}

	/** Walks a WHERE into the filters as prepare does (again, the same filters); the defaults only when asked. */
	public void analyzeWhere(ExpressionNode where, Object context, boolean addDefaults) throws DriverException {
		// prepare passes this field back in, so the context of the last walk is kept for the next
		// prepare.
		filterContext = context;
		if (where(where) && addDefaults)
			addDefaultFilters();
	}

	private boolean where(ExpressionNode e) throws DriverException {
		// A null WHERE, a lone column or any other non-binary expression adds no filter and lets
		// the walk go on.
		if (!(e instanceof BinaryExpr))
			return true;
		BinaryExpr b = (BinaryExpr) e;
		if (b.getOperator().equalsIgnoreCase("AND"))
			return where(b.getLeft()) && where(b.getRight());
		// OR and other operators that are not comparisons give null here and are skipped without
		// walking into them.
		ComparisonOperator op = ComparisonOperator.of(b.getOperator());
		ColumnDef c = b.getLeft() instanceof ColumnNode ? table.getColumn(b.getLeft().getName()) : null;
		if (op == null || c == null || !(b.getRight().isConstant() || b.getRight() instanceof FunctionNode))
			return true;
		List<String> values = new ArrayList<>();
		// A function on the right, such as an IN list, gives one value per argument; a constant
		// gives one value.
		for (ExpressionNode v : b.getRight() instanceof FunctionNode ? ((FunctionNode) b.getRight()).getArgs() : List.of(b.getRight()))
			values.add(v.evaluate().asString(null));
		// The right operand holds the first value and the whole list, e.g. "a IN (1, 2)" gives "1"
		// and [1, 2]. A false from addFilter stops the walk only when getError reports an error.
		return addFilter(op, new Operand(c, c.getName(), null), new Operand(null, values.get(0), values), c.isKey()) || getError() == null;
	}

	protected void addDefaultFilters() throws DriverException {
	}

	/** The filters of each HTTP method of a REST call; here all filters for each. */
	protected Hashtable buildMethodFilters(Hashtable filters, String[] methods, boolean a, boolean b, boolean c, boolean d, boolean e,
			Object context) {
		Hashtable r = new Hashtable();
		// A null method list gives an empty table; every method shares the same filters table.
		for (String m : methods == null ? new String[0] : methods)
			r.put(m, filters);
		return r;
	}

	public void applyFilter(FilterValue filterValue) throws DriverException {
	}

	/** Keeps the filter under the column's name. */
	public boolean addFilter(ComparisonOperator op, Operand left, Operand right, boolean isPrimaryKey) throws DriverException {
		FilterValue f = new FilterValue(left.column.getName(), right.value, op, left.column);
		filterValues.put(left.value, f);
		applyFilter(f);
		return true;
	}
}
