package MideNia;

/**
 * What the server tells of a request.
 */
public interface ServerRequest {

	String getMethod();

	String getHeader(String name);

	String getPath();
}
