package MideNia;

import java.util.Set;
import java.util.TreeSet;

/**
 * The names of the CDS functions, their aliases and the CDS statements, ignoring case. The driver that
 * knows them fills the sets.
 */
public final class CdsFunctions {

	/**
	 * Case-insensitive ordering makes every lookup in these sets ignore case.
	 */
	public static final Set<String> FUNCTIONS = new TreeSet<>(String.CASE_INSENSITIVE_ORDER);
	public static final Set<String> ALIASES = new TreeSet<>(String.CASE_INSENSITIVE_ORDER);
	public static final Set<String> STATEMENTS = new TreeSet<>(String.CASE_INSENSITIVE_ORDER);

	private CdsFunctions() {
	}

	public static boolean isCdsFunction(String name) {
		// The null check comes first because the comparator cannot compare null.
		return name != null && FUNCTIONS.contains(name);
	}

	public static boolean isCdsFunctionAlias(String name) {
		return name != null && ALIASES.contains(name);
	}

	public static boolean isCdsStatement(String name) {
		return name != null && STATEMENTS.contains(name);
	}
}
