package MideNia;

/**
 * A function call with its arguments.
 */
public class FunctionNode extends EbayResponse {

	private final String name;
	private final ObjectList<EbayResponse> args;

	public FunctionNode(String name, ObjectList<EbayResponse> args) {
		this.name = name;
		this.args = args;
	}

	@Override
	public String getName() {
		return name;
	}

	public ObjectList<EbayResponse> getArgs() {
		return args;
	}

	@Override
	public void accept(ResultContext rc) throws Exception {
		rc.visit(this);
		for (EbayResponse a : args)
			a.accept(rc);
	}
}
