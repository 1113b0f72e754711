package MideNia;

/**
 * The prefix and name of a column such as "rss:title".
 */
public class ColumnDetail {

	/**
	 * For "rss:title", prefix is "rss" and name is "title".
	 */
	public String prefix;
	public String name;
}
