package MideNia;

/**
 * The base of statements: owner, table, column list and criteria (the WHERE expression).
 * A walk enters a statement through accept, which hands it to process.
 */
public abstract class BaseNode implements SqlNode, Cloneable {

	protected NodeOwner owner;
	protected TableName table;
	protected ObjectList<ExpressionNode> columns = new ObjectList<>();
	protected ExpressionNode criteria;

	protected BaseNode(NodeOwner owner) {
		this.owner = owner;
	}

	public abstract void process(ResultContext rc) throws Exception;

	public void accept(ResultContext rc) throws Exception {
		// Statements put their walk in process; accept is where a walk enters.
		process(rc);
	}

	/** A copy with its own column list; the other parts are shared. */
	@Override
	public Object clone() {
		try {
			// The shallow copy shares every field until copyState gives it its own column list.
			BaseNode n = (BaseNode) super.clone();
			n.copyState(this);
			return n;
		} catch (CloneNotSupportedException e) {
			// Cannot happen, as BaseNode implements Cloneable.
			throw new IllegalStateException(e);
		}
	}

	protected void copyState(BaseNode other) {
		owner = other.owner;
		table = other.table;
		// A new list, so adding or removing columns on one node leaves the other alone; the column
		// nodes themselves are shared.
		columns = new ObjectList<>();
		columns.addAll(other.columns);
		criteria = other.criteria;
	}

	public TableName getTableName() {
		return table;
	}

	public void setTable(TableName table) {
		this.table = table;
	}

	public ObjectList<ExpressionNode> getColumns() {
		return columns;
	}

	public ExpressionNode getCriteria() {
		return criteria;
	}

	public void setCriteria(ExpressionNode criteria) {
		this.criteria = criteria;
	}

	/** The table's value, null without a table. */
	public String getName() {
		// Null when there is no table.
		return table == null ? null : table.getValue();
	}

	public String getResourceName() {
		return getName();
	}
}
