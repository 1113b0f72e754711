package MideNia;

/**
 * The metadata of a column as a connection reports it: its type (java.sql.Types and the database's
 * name), its length or precision and its scale.
 */
public class ColumnInfo extends ColumnDef {

	public String typeName;
	public int length;
	public int scale;

	/**
	 * Type, length and scale stay 0, and typeName stays null.
	 */
	public ColumnInfo(String name, boolean key) {
		super(name, key);
	}

	public ColumnInfo(String name, int dataType, String typeName, int length, int scale) {
		super(name, false);
		this.dataType = dataType;
		this.typeName = typeName;
		this.length = length;
		this.scale = scale;
	}

	public int getLength() {
		return length;
	}

	/** The precision, which the metadata gives as the length. */
	public int getPrecision() {
		// Same value as getLength: for numeric types the column size is the precision.
		return length;
	}

	public int getScale() {
		return scale;
	}
}
