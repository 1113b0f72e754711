package MideNia;

/**
 * The columns a DDL statement acts on; the two flags are not used by this model.
 */
public class ColumnSelection {

	protected final ObjectList<ColumnSpec> columns;

	public ColumnSelection(ObjectList<ColumnSpec> columns, boolean flag1, boolean flag2) {
		// Both flags are ignored; only the column list is kept.
		this.columns = columns;
	}

	public ObjectList<ColumnSpec> getColumns() {
		return columns;
	}
}
