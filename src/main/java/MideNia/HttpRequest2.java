package MideNia;

/**
 * The HTTP request being served, as RequestHolder holds it.
 */
public class HttpRequest2 {

	protected ServerRequest request;

	public HttpRequest2(ServerRequest request) {
		this.request = request;
	}

	public ServerRequest getRequest() {
		return request;
	}
}
