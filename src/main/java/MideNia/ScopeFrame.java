package MideNia;

import java.util.TreeMap;

/**
 * The tables of one query level by alias (ignoring case).
 */
public class ScopeFrame extends TreeMap<String, TableName> {

	public ScopeFrame() {
		super(String.CASE_INSENSITIVE_ORDER);
	}
}
