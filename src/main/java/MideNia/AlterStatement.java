package MideNia;

/**
 * ALTER TABLE: changes the selected columns of its table to their specs; the flag is not used here.
 */
public class AlterStatement extends BaseNode {

	protected final ColumnSelection selection;

	public AlterStatement(boolean flag, ColumnSelection selection) {
		// An ALTER statement has no owner.
		super(null);
		this.selection = selection;
	}

	public ColumnSelection getSelection() {
		return selection;
	}

	@Override
	public void process(ResultContext rc) throws Exception {
		// Only the statement itself is visited; its selection is not walked.
		rc.visit(this);
	}
}
