package MideNia;

/**
 * A column of a table: its name and whether it is part of the key.
 */
public class ColumnDef {

	protected final String name;
	protected final boolean key;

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
}
