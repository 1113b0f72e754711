package MideNia;

/**
 * What an operation handler runs in: the call it serves.
 */
public class OperationContext {

	/**
	 * The only state; handlers reach the call's inputs and objects through it.
	 */
	protected CallContext context;

	public OperationContext(CallContext context) {
		this.context = context;
	}

	public CallContext getCallContext() {
		return context;
	}
}
