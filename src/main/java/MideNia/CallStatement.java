package MideNia;

/**
 * A CALL of a stored procedure or statement by name.
 */
public class CallStatement extends BaseNode {

	private final String name;

	public CallStatement(String name, NodeOwner owner) {
		super(owner);
		this.name = name;
	}

	@Override
	public String getName() {
		return name;
	}

	@Override
	public void process(ResultContext rc) throws Exception {
		// The visitor receives the node typed as a CallStatement.
		rc.visit(this);
	}
}
