package MideNia;

/**
 * Registers each table a statement reads (its FROM tables, joined tables and the tables of nested
 * queries, each level in its own frame) in the frame by alias and, once, in the collected tables; a
 * nested query is registered by its alias too, but not collected.
 */
public class ScopeResolver implements ResultContext {

	private final ObjectList<TableName> tables;
	private final ScopeFrame frame;

	public ScopeResolver(ObjectList<TableName> tables, ScopeFrame frame) {
		this.tables = tables;
		this.frame = frame;
	}

	@Override
	public void visit(TableName t) throws Exception {
		if (t.hasNestedQuery()) {
			// A nested query is found by its alias but is not collected; the first table to take
			// an alias keeps it.
			frame.putIfAbsent(String.valueOf(t.getDefaultValue()), t);
			frame.nested.put(t, new ScopeFrame());
			// The nested query's tables go into the same collected list, but their aliases go into
			// the new frame.
			t.getNestedQuery().accept(new ScopeResolver(tables, frame.nested.get(t)));
		} else if (t.hasParent())
			t.getParent().accept(this);
		else if (frame.putIfAbsent(String.valueOf(t.getDefaultValue()), t) == null)
			ColumnRefWalker.addOnce(tables, t);
		// The filter's expression is walked in this frame, after the table itself is registered.
		if (t.hasFilter())
			t.getFilter().getValue().accept(this);
	}
}
