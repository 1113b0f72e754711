package MideNia;

/**
 * The HTTP request the current thread serves, if any.
 */
public class RequestHolder {

	private static final ThreadLocal<HttpRequest2> holder = new ThreadLocal<>();

	public static HttpRequest2 current() {
		return holder.get();
	}

	public static void set(HttpRequest2 request) {
		holder.set(request);
	}
}
