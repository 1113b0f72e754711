package MideNia;

import java.util.List;

/**
 * Walks a statement tree and stores what each hook returns in place of the element it was given; by
 * default every hook walks on and returns its element. Subclasses override the hooks.
 */
public class TreeRewriter {

	public SqlElement rewrite(SqlElement root) throws Exception {
		return rewriteNode(root);
	}

	/** Walks a statement's table, columns, criteria, source SELECT, joins (table, join condition), GROUP BY, HAVING and ORDER BY. */
	protected SqlElement rewriteNode(SqlElement node) throws Exception {
		// Null passes through every hook unchanged, so parts that are absent stay absent.
		if (node instanceof ExpressionNode)
			return rewriteExpr((ExpressionNode) node);
		if (node instanceof FromItem) {
			FromItem f = (FromItem) node;
			// The table is rewritten before the join condition.
			f.table = rewriteTable(f.table);
			if (f instanceof TableRefNode)
				((TableRefNode) f).joinCondition = rewriteExpr(((TableRefNode) f).joinCondition);
			return f;
		}
		if (!(node instanceof BaseNode))
			return node;
		BaseNode n = (BaseNode) node;
		// The setters run even when nothing changed.
		n.setTable(rewriteTable(n.getTableName()));
		rewriteAll(n.getColumns());
		n.setCriteria(rewriteExpr(n.getCriteria()));
		if (n instanceof BaseCommand) {
			BaseCommand c = (BaseCommand) n;
			// A statement without a source SELECT gets null back.
			c.setSelect((SelectCommand) rewriteNode(c.getSelect()));
		}
		if (n instanceof SelectCommand) {
			SelectCommand s = (SelectCommand) n;
			for (int i = 0; i < s.joins.size(); i++)
				s.joins.set(i, (FromItem) rewriteNode(s.joins.get(i)));
			rewriteAll(s.groupBy);
			s.having = rewriteExpr(s.having);
			// Order items are changed in place; the list itself is not replaced.
			for (OrderItem o : s.orderBy)
				o.expr = rewriteExpr(o.expr);
		}
		return n;
	}

	/** Walks the nested query and the join parent of a table; a changed part gives a new table. */
	protected TableName rewriteTable(TableName t) throws Exception {
		if (t == null)
			return null;
		SqlElement q = rewriteNode(t.getNestedQuery());
		TableName p = rewriteTable(t.getParent());
		// Identity compare: unchanged parts come back as the same instance. An untouched table is
		// returned as it is, so callers can spot a change with ==.
		if (q != t.getNestedQuery() || p != t.getParent())
			return TableName.copyOf(t).setNestedQuery((BaseNode) q).setParent(p).build();
		return t;
	}

	protected ColumnNode rewriteColumn(ColumnNode c) throws Exception {
		return c;
	}

	protected ExpressionNode rewriteExpr(ExpressionNode e) throws Exception {
		if (e instanceof ColumnNode)
			return rewriteColumn((ColumnNode) e);
		if (e instanceof BinaryExpr) {
			BinaryExpr b = (BinaryExpr) e;
			b.left = rewriteExpr(b.left);
			b.right = rewriteExpr(b.right);
		} else if (e instanceof FunctionNode)
			rewriteAll(((FunctionNode) e).getArgs());
		return e;
	}

	private void rewriteAll(List<ExpressionNode> list) throws Exception {
		for (int i = 0; i < list.size(); i++)
			list.set(i, rewriteExpr(list.get(i)));
	}
}
