package MideNia;

/**
 * A column of a table: its name, whether it is part of the key, and its type (java.sql.Types).
 */
public class ColumnDef {

	protected final String name;
	protected final boolean key;
	protected int dataType;

	public ColumnDef(String name, boolean key) {
		this.name = name;
		this.key = key;
	}

	public String getName() {
		return name;
	}

	public boolean isKey() {
		return key;
	}

	public int getDataType() {
		return dataType;
	}
}
