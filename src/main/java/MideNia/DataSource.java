package MideNia;

/**
 * The temporary tables of a connection, by name.
 */
public interface DataSource {

	/** The table's rows, or null when there is no such table. */
	ResultItem[] getTable(String name) throws DriverException;
}
