package MideNia;

/**
 * A column reference. {@code table} is its qualifier text ("T", "sch.T", "cat..T"); {@code firstIndex}
 * and {@code secondIndex} are index texts that pick parts of the name the connection looks up for the
 * qualifier, and TableNameMapper replaces them with the names it picked.
 */
public class ColumnNode extends ExpressionNode {

	/**
	 * Left mutable: TableNameMapper overwrites the qualifier and the index texts with the names it
	 * picked.
	 */
	public String table;
	public String firstIndex;
	public String secondIndex;
	private final String name;

	public ColumnNode(String table, String name) {
		this.table = table;
		this.name = name;
	}

	@Override
	public String getName() {
		return name;
	}

	@Override
	public void accept(ResultContext rc) throws Exception {
		// The visitor receives the node typed as a ColumnNode.
		rc.visit(this);
	}
}
