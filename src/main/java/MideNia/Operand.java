package MideNia;

import java.util.List;

/**
 * One side of a WHERE comparison: a column with its name, or a literal value (the values of an IN list).
 */
public class Operand {

	public ColumnDef column;
	public String value;
	/**
	 * Null unless the creator passed a list of values.
	 */
	protected List<String> values;

	public Operand(ColumnDef column, String value, List<String> values) {
		this.column = column;
		this.value = value;
		this.values = values;
	}

	public Iterable<String> getValues() {
		// Returns the list itself, which may be null.
		return values;
	}
}
