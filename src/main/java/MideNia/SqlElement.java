package MideNia;

/**
 * A piece of a SQL statement tree: statements, expressions and table references.
 */
public interface SqlElement extends Copyable {

	/**
	 * The name SqlBuilder writes for calls, functions and other plain nodes.
	 */
	String getName();
}
