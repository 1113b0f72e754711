package MideNia;

import java.util.Collections;
import java.util.TreeSet;

/**
 * A set of SQL keywords; case is ignored.
 */
public class KeywordSet extends TreeSet<String> {

	public KeywordSet() {
		// So "select" and "SELECT" are the same entry and both match in contains.
		super(String.CASE_INSENSITIVE_ORDER);
	}

	public void addAll(String[] words) {
		Collections.addAll(this, words);
	}
}
