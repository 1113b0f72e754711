package MideNia;

/**
 * The metadata of a column as a connection reports it.
 */
public class ColumnInfo extends ColumnDef {

	public ColumnInfo(String name, boolean key) {
		super(name, key);
	}
}
