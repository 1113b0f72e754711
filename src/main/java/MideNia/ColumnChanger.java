package MideNia;

/**
 * Changes the type, size or scale of a table's columns.
 */
public interface ColumnChanger {

	/**
	 * Each ColumnInfo carries the new type, length and scale of its column.
	 */
	void changeColumns(TableName table, ColumnInfo[] columns) throws Exception;
}
