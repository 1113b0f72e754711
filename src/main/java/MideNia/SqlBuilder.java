/*
 * Turns statement node trees into SQL text. renderNode picks a form by node kind: it hands SELECT
 * and ALTER to their own methods and writes CALL, UPDATE, DELETE and the INTO forms inline. Each
 * of those builds its pieces through renderTable, renderColumns, renderCriteria and renderExpr,
 * which recurse into nested queries and sub-expressions. Optional parts are joined through clause,
 * so an empty piece also drops its keyword. The dialect decides how names are quoted, the options
 * decide whether constants are folded, and an evaluator, when set, writes nested FROM queries.
 */
package MideNia;

import java.util.ArrayList;
import java.util.List;

/**
 * Writes statement nodes as SQL text. The dialect quotes the names that are not plain
 * identifiers; with the options enabled, constant expressions are written as their value. Every
 * render method gives "" for null.
 */
public class SqlBuilder {

	/**
	 * Shared DEFAULT instance until forDialect or setDialect replaces it; this class only reads
	 * its fields.
	 */
	protected SqlDialect dialect = SqlDialect.DEFAULT;
	/**
	 * Starts disabled, so only ConstantNode expressions are written as values until
	 * setEnabled(true).
	 */
	protected SqlOptions options = new SqlOptions();
	/**
	 * Null unless create(StringEvaluator) set it, and then renderTable renders nested queries
	 * itself.
	 */
	protected StringEvaluator evaluator;
	protected BaseNode node;
	/**
	 * Made on the first getContext call and reused after that.
	 */
	private SqlBuilder context;

	public static SqlBuilder create() {
		return new SqlBuilder();
	}

	/** A builder that hands nested queries to the evaluator. */
	public static SqlBuilder create(StringEvaluator evaluator) {
		SqlBuilder b = new SqlBuilder();
		b.evaluator = evaluator;
		return b;
	}

	/** A builder that writes names by the rules of the dialect. */
	public static SqlBuilder forDialect(SqlDialect dialect) {
		SqlBuilder b = new SqlBuilder();
		b.dialect = dialect;
		return b;
	}

	/** A nested builder with this one's dialect and its own options. */
	public SqlBuilder getContext() {
		// The dialect is copied only when the nested builder is made, so a later setDialect here
		// does not reach it; its options start disabled and it shares this builder's evaluator.
		if (context == null) {
			context = create(evaluator);
			context.dialect = dialect;
		}
		return context;
	}

	public SqlOptions getOptions() {
		return options;
	}

	public void setOptions(SqlOptions options) {
		this.options = options;
	}

	public void setDialect(SqlDialect dialect) {
		this.dialect = dialect;
	}

	public void setNode(BaseNode node) {
		this.node = node;
	}

	/**
	 * Renders the node given to setNode; with none set, renderNode gets null and gives "".
	 */
	public String build() throws Exception {
		return renderNode(node);
	}

	/** SELECT, INSERT or UPSERT INTO ... SELECT, UPDATE ... SET (...) = (SELECT ...), DELETE, ALTER TABLE, CALL; "" for other nodes. */
	public String renderNode(BaseNode n) throws Exception {
		if (n instanceof AlterStatement)
			return renderAlter((AlterStatement) n);
		if (n instanceof CallStatement)
			return "CALL " + n.getName() + "(" + renderColumns(n.getColumns()) + ")";
		// SelectCommand is a BaseCommand, so it must be caught here or it would fall through to
		// the INTO form below.
		if (n instanceof SelectCommand)
			return renderSelect((SelectCommand) n);
		if (!(n instanceof BaseCommand))
			return "";
		BaseCommand c = (BaseCommand) n;
		// A null select renders as "", because null matches no branch of renderNode, so clause
		// drops it later.
		String t = renderTable(c.getTableName()), cols = renderColumns(c.getColumns()), sel = renderNode(c.getSelect());
		String where = clause(" WHERE ", renderCriteria(c.getCriteria()));
		if (c instanceof UpdateCommand)
			return "UPDATE " + t + " SET (" + cols + ") = (" + sel + ")" + where;
		if (c instanceof DeleteCommand)
			return "DELETE FROM " + t + (c.getSelect() == null ? where
					: " WHERE (" + renderColumns(c.getSelect().getColumns()) + ") IN (" + sel + ")");
		// Any other command writes its verb and then INTO, for example INSERT INTO t (a, b) SELECT
		// ...; with no columns the parentheses are left out.
		return c.verb + " INTO " + t + (cols.isEmpty() ? "" : " (" + cols + ")") + clause(" ", sel);
	}

	protected String renderSelect(SelectCommand s) throws Exception {
		StringBuilder b = new StringBuilder("SELECT ");
		if (s.distinct)
			b.append("DISTINCT ");
		// No columns means every column.
		b.append(s.getColumns().isEmpty() ? "*" : renderColumns(s.getColumns()));
		b.append(clause(" FROM ", renderTable(s.getTableName())));
		for (FromItem f : s.joins)
			b.append(renderFrom(f));
		// Every clause with empty text is dropped along with its keyword, so a limit of 10 with no
		// offset ends in just LIMIT 10.
		return b.append(clause(" WHERE ", renderCriteria(s.getCriteria())))
				.append(clause(" GROUP BY ", renderGroupBy(s.groupBy)))
				.append(clause(" HAVING ", renderCriteria(s.having)))
				.append(clause(" ORDER BY ", renderOrderBy(s.orderBy)))
				.append(clause(" LIMIT ", renderNumber(s.limit)))
				.append(clause(" OFFSET ", renderNumber(s.offset))).toString();
	}

	/** ALTER TABLE t ALTER COLUMN c SET DATA TYPE type[(size[,scale])], one clause a column. */
	protected String renderAlter(AlterStatement a) {
		List<String> parts = new ArrayList<>();
		for (ColumnSpec c : a.getSelection().getColumns())
			parts.add("ALTER COLUMN " + dialect.identifier(c.name) + " SET DATA TYPE " + c.type
					+ (c.size == null ? "" : "(" + c.size + (c.scale == null ? "" : "," + c.scale) + ")"));
		// renderName, not renderTable, so no alias follows the table.
		return "ALTER TABLE " + renderName(a.getTableName()) + " " + String.join(", ", parts);
	}

	private String renderFrom(FromItem f) throws Exception {
		// Any item that is not a TableRefNode is a comma-listed table with no condition.
		if (!(f instanceof TableRefNode))
			return ", " + renderTable(f.getTable());
		TableRefNode r = (TableRefNode) f;
		return " JOIN " + renderTable(r.getTable())
				+ clause(" AS ", StringUtils.equalsIgnoreCase(r.getAlias(), r.getTable().getDefaultValue()) ? null : dialect.identifier(r.getAlias()))
				+ clause(" ON ", renderCriteria(r.getJoinCondition()));
	}

	/** The table's name, a nested query in parentheses or a join's left table, then AS and its alias. */
	public String renderTable(TableName t) throws Exception {
		if (t == null)
			return "";
		String s;
		if (t.hasNestedQuery())
			s = "(" + (evaluator != null ? evaluator.evaluate(t.getNestedQuery()) : renderNode(t.getNestedQuery())) + ")";
		else if (t.hasParent())
			s = renderTable(t.getParent());
		else
			s = renderName(t);
		String alias = t.getDefaultValue();
		// The comparison is case-sensitive, so the alias is left out only when it matches the
		// value exactly.
		return alias == null || alias.equals(t.getValue()) ? s : s + " AS " + dialect.identifier(alias);
	}

	/** The dotted name, every part quoted when one is not a plain identifier. */
	String renderName(TableName t) {
		// If one non-empty segment needs quoting, the whole name is rendered with the dialect's
		// quotes.
		for (String p : t.getSegments())
			if (!StringUtils.isNullOrEmpty(p) && !p.equals(dialect.identifier(p)))
				return t.render(dialect.quoteStart, dialect.quoteEnd);
		return t.render();
	}

	public String renderColumns(List<ExpressionNode> columns) throws Exception {
		if (columns == null)
			return "";
		List<String> parts = new ArrayList<>();
		for (ExpressionNode c : columns)
			parts.add(renderExpr(c));
		return String.join(", ", parts);
	}

	public String renderGroupBy(ObjectList<ExpressionNode> groupBy) throws Exception {
		return renderColumns(groupBy);
	}

	public String renderCriteria(ExpressionNode criteria) throws Exception {
		return renderExpr(criteria);
	}

	public String renderOrderBy(OrderBy orderBy) throws Exception {
		if (orderBy == null)
			return "";
		List<String> parts = new ArrayList<>();
		for (OrderItem o : orderBy)
			parts.add(renderExpr(o.expr) + (o.descending ? " DESC" : " ASC"));
		return String.join(", ", parts);
	}

	public String renderNumber(Integer n) {
		return n == null ? "" : n.toString();
	}

	protected String renderExpr(ExpressionNode e) throws Exception {
		if (e == null)
			return "";
		// This check runs first so that a foldable expression, even a binary one, becomes one
		// literal.
		if (e instanceof ConstantNode || options.isEnabled() && e.isConstant())
			return renderValue(e.evaluate());
		if (e instanceof ColumnNode) {
			ColumnNode c = (ColumnNode) e;
			// The table prefix is written as given; only the column name goes through the dialect.
			return (StringUtils.isNullOrEmpty(c.table) ? "" : c.table + ".") + dialect.identifier(c.getName());
		}
		if (e instanceof BinaryExpr) {
			BinaryExpr b = (BinaryExpr) e;
			return operand(b.getLeft()) + " " + b.getOperator() + " " + operand(b.getRight());
		}
		if (e instanceof BinaryOperation) {
			BinaryOperation b = (BinaryOperation) e;
			return operand(b.getLeft()) + " " + b.getOperatorSymbol() + " " + operand(b.getRight());
		}
		if (e instanceof FunctionNode)
			return e.getName() + "(" + renderColumns(((FunctionNode) e).getArgs()) + ")";
		return e.getName();
	}

	private String operand(ExpressionNode e) throws Exception {
		String s = renderExpr(e);
		boolean folded = options.isEnabled() && e.isConstant();
		// A nested binary operand gets parentheses to keep its grouping, so a + b as the left side
		// of * gives (a + b) * c; a folded operand is one value and needs none.
		return !folded && (e instanceof BinaryExpr || e instanceof BinaryOperation) ? "(" + s + ")" : s;
	}

	protected String renderValue(TypedValue v) {
		if (v == null || v.getType() == ValueType.NULL)
			return "NULL";
		String s = v.asString("");
		// Numbers and booleans are written bare; every other value is single-quoted with inner
		// quotes doubled, so it's becomes 'it''s'.
		return v.getType() == ValueType.NUMBER || v.getType() == ValueType.BOOLEAN ? s : "'" + s.replace("'", "''") + "'";
	}

	private static String clause(String prefix, String text) {
		// Null or empty text gives "", so no keyword is left without its text.
		return StringUtils.isNullOrEmpty(text) ? "" : prefix + text;
	}
}
