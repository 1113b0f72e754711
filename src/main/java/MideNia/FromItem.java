/*
 * Holds the TableName of a later FROM entry; getName gives its value or null, and visitors go to
 * the table.
 */
package MideNia;

/**
 * An item of a FROM list after the first table.
 */
public abstract class FromItem implements SqlNode, Cloneable {

	protected TableName table;

	protected FromItem(TableName table) {
		this.table = table;
	}

	public TableName getTable() {
		return table;
	}

	public String getName() {
		return table == null ? null : table.getValue();
	}

	public void accept(ResultContext rc) throws Exception {
		table.accept(rc);
	}

	@Override
	public Object clone() {
		try {
			// A shallow copy: the clone shares this TableName.
			return super.clone();
		} catch (CloneNotSupportedException e) {
			throw new IllegalStateException(e);
		}
	}
}
