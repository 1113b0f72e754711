package MideNia;

/**
 * The context of the HTTP request being served, as RequestHolder holds it.
 */
public class HttpContext {

	/**
	 * Only the constructor sets the request here; there is no setter.
	 */
	protected ServerRequest request;

	public HttpContext(ServerRequest request) {
		this.request = request;
	}

	public ServerRequest getRequest() {
		return request;
	}
}
