package MideNia;

/**
 * Adds the table of each qualified column reference of a statement to the collected tables, except
 * where the qualifier names a nested query in the level's frame (filled by ScopeResolver).
 */
public class ColumnRefWalker implements ResultContext {

	private final ObjectList<TableName> tables;
	private final ScopeFrame frame;

	public ColumnRefWalker(ObjectList<TableName> tables, ScopeFrame frame) {
		this.tables = tables;
		this.frame = frame;
	}

	@Override
	public void visit(ColumnNode column) throws Exception {
		// String.valueOf turns a null qualifier into the key "null", so the lookup never gets
		// null.
		TableName scoped = frame.get(String.valueOf(column.table));
		if (scoped == null || !scoped.hasNestedQuery())
			collect(column, tables, tables);
	}

	@Override
	public void visit(TableName t) throws Exception {
		if (t.hasNestedQuery())
			t.getNestedQuery().accept(new ColumnRefWalker(tables, frame.nested.get(t)));
	}

	/**
	 * Adds to tables, once, the alias entry whose alias is the column's qualifier (ignoring case), else a
	 * table built from the qualifier. An unqualified column adds nothing.
	 */
	public static void collect(ColumnNode column, ObjectList<TableName> tables, ObjectList<TableName> aliases) {
		if (StringUtils.isNullOrEmpty(column.table))
			return;
		if (aliases != null)
			for (TableName a : aliases)
				if (StringUtils.equalsIgnoreCase(a.getDefaultValue(), column.table)) {
					addOnce(tables, a);
					return;
				}
		String[] n = ConnectionBase.splitName(column.table);
		// Example: "sch.T" gives the parts {null, "sch", "T"}.
		addOnce(tables, TableName.withParts(n[0], n[1], n[2]).build());
	}

	static void addOnce(ObjectList<TableName> tables, TableName t) {
		// Tables are compared by their rendered text, ignoring case, so "T" and "t" count once.
		for (TableName x : tables)
			if (StringUtils.equalsIgnoreCase(x.render(), t.render()))
				return;
		tables.add(t);
	}
}
