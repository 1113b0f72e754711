/*
 * Pairs a SQL command with its column array; only updatedColumns can be reassigned, and it stays
 * null until a caller sets it.
 */
package MideNia;

public final class TableColumns
{
	public final SqlCommand table;
	public final ColumnInfo[] columns;
	public ColumnInfo[] updatedColumns;

	public TableColumns( SqlCommand table, ColumnInfo[] columns)
	{
		this.table = table;
		this.columns = columns;
	}
}
