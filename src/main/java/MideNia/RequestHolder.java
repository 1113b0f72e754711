package MideNia;

/**
 * The HTTP request the current thread serves, if any.
 */
public class RequestHolder {

	/**
	 * Each thread sees only what it set; null before set.
	 */
	private static final ThreadLocal<HttpContext> holder = new ThreadLocal<>();

	public static HttpContext current() {
		return holder.get();
	}

	public static void set(HttpContext request) {
		holder.set(request);
	}
}
