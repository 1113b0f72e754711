package MideNia;

/**
 * The base of SQL commands: a verb and, for INSERT, UPDATE, UPSERT or DELETE ... SELECT, the source SELECT.
 */
public abstract class BaseCommand extends BaseNode {

	protected String verb;
	protected SelectCommand select;
	protected ParentContext parentContext;

	protected BaseCommand(NodeOwner owner) {
		super(owner);
	}

	protected BaseCommand(ParentContext parentContext, NodeOwner owner) {
		super(owner);
		// Kept for a command that runs within another.
		this.parentContext = parentContext;
	}

	public void copyFrom(BaseCommand other) {
		copyState(other);
		verb = other.verb;
		// The source SELECT is shared, not copied; the column list is a new one from copyState,
		// and parentContext is not copied.
		select = other.select;
	}

	public SelectCommand getSelect() {
		return select;
	}

	public void setSelect(SelectCommand select) {
		this.select = select;
	}

	/** Visits the command, then its table, columns, criteria and source SELECT. */
	@Override
	public void process(ResultContext rc) throws Exception {
		// The command is visited before its parts, and the parts in a fixed order.
		rc.visit(this);
		if (table != null)
			table.accept(rc);
		for (ExpressionNode c : columns)
			c.accept(rc);
		if (criteria != null)
			criteria.accept(rc);
		if (select != null)
			select.accept(rc);
	}
}
