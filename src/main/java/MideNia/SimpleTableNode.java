package MideNia;

/**
 * A table listed in FROM after a comma.
 */
public class SimpleTableNode extends FromItem {

	/**
	 * SqlBuilder writes this item as ", table" after the FROM table.
	 */
	public SimpleTableNode(TableName table) {
		super(table);
	}
}
