package MideNia;

/**
 * A write operation: it builds and sends the call for the statement of the context.
 */
public interface ValidatingAuth {

	void handleRequest(CallContext context) throws DriverException;

	String getCallName();
}
