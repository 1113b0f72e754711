package MideNia;

/**
 * Takes each row of a reply, filled in the call's output row.
 */
public interface RequestProcessor {

	void processResponse(CallContext context) throws DriverException;
}
