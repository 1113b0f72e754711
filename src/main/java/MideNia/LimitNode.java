package MideNia;

/**
 * A statement with LIMIT and OFFSET values (null when not given).
 */
public interface LimitNode {

	/**
	 * Null rather than 0 when the statement has no LIMIT.
	 */
	Integer getLimit();

	Integer getOffset();
}
