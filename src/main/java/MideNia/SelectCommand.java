package MideNia;

/**
 * A SELECT: columns FROM table and joined items, WHERE criteria, GROUP BY, HAVING, ORDER BY, LIMIT and OFFSET.
 */
public class SelectCommand extends BaseCommand implements LimitNode {

	protected ExpressionNode having;
	protected ObjectList<FromItem> joins = new ObjectList<>();
	protected ObjectList<ExpressionNode> groupBy = new ObjectList<>();
	protected OrderBy orderBy = new OrderBy();
	protected boolean distinct;
	protected Integer limit;
	protected Integer offset;

	public SelectCommand(NodeOwner owner) {
		super(owner);
		verb = "SELECT";
	}

	/** Null lists stay empty; the flags in 9th and 12th place are not used by this model. */
	public SelectCommand(ObjectList<ExpressionNode> columns, ExpressionNode criteria, ExpressionNode having,
			ObjectList<FromItem> joins, ObjectList<ExpressionNode> groupBy, boolean distinct, TableName table,
			ObjectList<OrderItem> orderBy, boolean flag9, Integer limit, Integer offset, boolean flag12, NodeOwner owner) {
		this(owner);
		// A null list leaves the empty one in place, so the list getters never give null.
		if (columns != null)
			this.columns = columns;
		this.criteria = criteria;
		this.having = having;
		if (joins != null)
			this.joins = joins;
		if (groupBy != null)
			this.groupBy = groupBy;
		this.distinct = distinct;
		this.table = table;
		// The given items are added to the list made with the command; they do not replace it.
		if (orderBy != null)
			this.orderBy.addAll(orderBy);
		this.limit = limit;
		this.offset = offset;
	}

	public ObjectList<FromItem> getJoins() {
		return joins;
	}

	public ObjectList<ExpressionNode> getGroupBy() {
		return groupBy;
	}

	public OrderBy getOrderBy() {
		return orderBy;
	}

	public Integer getLimit() {
		return limit;
	}

	public Integer getOffset() {
		return offset;
	}

	@Override
	public void process(ResultContext rc) throws Exception {
		// The base parts are walked first, then the joins, GROUP BY, HAVING and ORDER BY, in that
		// order.
		super.process(rc);
		for (FromItem f : joins)
			f.accept(rc);
		for (ExpressionNode g : groupBy)
			g.accept(rc);
		if (having != null)
			having.accept(rc);
		for (OrderItem o : orderBy)
			o.expr.accept(rc);
	}
}
