package MideNia;

/**
 * What a caller holds of an opened request: the request's context.
 */
public class CallContext {

	protected RequestContext context;

	public CallContext(RequestContext context) {
		this.context = context;
	}

	public RequestContext getContext() {
		return context;
	}
}
