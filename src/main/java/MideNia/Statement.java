package MideNia;

/**
 * A statement of a script: what a tag does when it runs.
 */
public interface Statement {

	/**
	 * Runs in the request's context; failures are thrown as DriverException.
	 */
	void execute(RequestContext context) throws DriverException;
}
