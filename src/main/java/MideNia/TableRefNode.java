/*
 * A FROM-clause table reference with an alias, hints and an optional join condition; visiting
 * walks the table first, then that condition.
 */
package MideNia;

/**
 * A joined table: alias, optional ON condition and table hints.
 */
public class TableRefNode extends FromItem {

	private final String alias;
	/**
	 * Package-visible and mutable so TreeRewriter can swap it in place; null means no ON
	 * condition.
	 */
	ExpressionNode joinCondition;
	private final String hints;

	public TableRefNode(TableName table, String alias, ExpressionNode joinCondition, String hints) {
		super(table);
		this.alias = alias;
		this.joinCondition = joinCondition;
		this.hints = hints;
	}

	/**
	 * Builds a reference with no join condition.
	 */
	public TableRefNode(TableName table, String alias, String hints) {
		this(table, alias, null, hints);
	}

	public String getAlias() {
		return alias;
	}

	public ExpressionNode getJoinCondition() {
		return joinCondition;
	}

	public boolean hasJoinCondition() {
		return joinCondition != null;
	}

	public String getHints() {
		return hints;
	}

	@Override
	public void accept(ResultContext rc) throws Exception {
		super.accept(rc);
		if (joinCondition != null)
			joinCondition.accept(rc);
	}
}
