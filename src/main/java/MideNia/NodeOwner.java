package MideNia;

/**
 * The owner of statement nodes; renders the constraint clause of a column list (none here).
 */
public class NodeOwner {

	public String createConstraint(ObjectList<ColumnSpec> columns) throws Exception {
		// Null means the column list gets no constraint clause.
		return null;
	}
}
