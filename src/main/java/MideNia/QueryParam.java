package MideNia;

/**
 * A parameter of a URL's query.
 */
public class QueryParam {

	/**
	 * Both fields start out null.
	 */
	public String key;
	public String value;
}
