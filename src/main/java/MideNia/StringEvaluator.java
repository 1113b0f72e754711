package MideNia;

/**
 * Turns a node into text.
 */
public abstract class StringEvaluator {

	/**
	 * Each subclass gives the text for a node; any failure reaches the caller unchanged.
	 */
	public abstract String evaluate(SqlNode node) throws Exception;
}
