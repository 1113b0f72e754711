package MideNia;

/**
 * The call context that Connection.openRequest returns.
 */
public class ResponseWrapper extends CallContext {

	public ResponseWrapper(RequestContext context) {
		super(context);
	}
}
