package MideNia;

import java.util.Hashtable;

/**
 * A column of a table: its name, whether it is part of the key, its type (java.sql.Types), and for
 * the API tables its table and the attributes of its schema.
 */
public class ColumnDef {

	protected final String name;
	protected final boolean key;
	/**
	 * Stays 0 for columns built here; ColumnInfo sets it from the metadata.
	 */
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

	protected String tableName;
	/** The schema's attributes ("other:xpath", "IsPseudoColumn", ...), by lower-case name. */
	protected Hashtable attributes = new Hashtable();

	public ColumnDef(String name, String tableName) {
		// A column built with a table name is never a key column.
		this(name, false);
		this.tableName = tableName;
	}

	public String getTableName() {
		return tableName;
	}

	/** The attribute, name ignoring case; null when absent. */
	public String getAttribute(String name) {
		// Null when the schema gave no such attribute.
		return (String) attributes.get(StringUtils.toLowerCase(name));
	}
}
