package MideNia;

import java.util.IdentityHashMap;
import java.util.Map;
import java.util.TreeMap;

/**
 * The tables of one query level by alias (ignoring case), and the frames of its nested queries.
 */
public class ScopeFrame extends TreeMap<String, TableName> {

	/**
	 * Keyed by identity, so two table references with equal names each keep their own frame.
	 */
	public final Map<TableName, ScopeFrame> nested = new IdentityHashMap<>();

	public ScopeFrame() {
		super(String.CASE_INSENSITIVE_ORDER);
	}
}
