package MideNia;

/**
 * What the server tells of a request.
 */
public interface ServerRequest {

	/**
	 * The HTTP method as sent, such as GET or POST.
	 */
	String getMethod();

	String getHeader(String name);

	String getPath();

	/** A variable of the server for this request, such as "https" ("ON" or "OFF"); null when it is unknown. */
	default String getServerVariable(String name) {
		return null;
	}
}
