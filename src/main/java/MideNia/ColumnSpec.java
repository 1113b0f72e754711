package MideNia;

/**
 * A column as a DDL statement declares it.
 */
public class ColumnSpec {

	public String name;
	public String type;
	public boolean isPrimaryKey;
	/**
	 * Size and scale are text, and null when the type has none.
	 */
	public String size;
	public String scale;

	public ColumnSpec(String name, boolean isPrimaryKey) {
		this.name = name;
		this.isPrimaryKey = isPrimaryKey;
	}
}
