package MideNia;

/**
 * The table a table reference is joined with.
 */
public class TableFilter {

	private final TableName value;

	public TableFilter(TableName value) {
		this.value = value;
	}

	public TableName getValue() {
		return value;
	}

	@Override
	public Object clone() {
		// The clone holds value.clone(), not the same table name; null stays null.
		return new TableFilter(value == null ? null : (TableName) value.clone());
	}
}
