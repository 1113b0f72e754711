package MideNia;

/**
 * The names under which a tag is written, such as "if", "rsb:if", "api:if" and "arc:if"; they
 * match in any case.
 */
public class TagNameSet {

	/** A set that matches nothing. */
	static final TagNameSet NONE = new TagNameSet();

	private final String[] names;

	public TagNameSet(String... names) {
		// The array is kept, not copied.
		this.names = names;
	}

	public boolean matches(String name) {
		for (String n : names)
			if (n.equalsIgnoreCase(name))
				return true;
		return false;
	}

	/** The set's own spelling of the name, else its first name. */
	public String nameFor(String name) {
		for (String n : names)
			if (n.equalsIgnoreCase(name))
				return n;
		// NONE has no names, so for it this gives null.
		return names.length > 0 ? names[0] : null;
	}

	public String nameFor(StatementNode node) {
		return nameFor(node.getKeyword());
	}

	/** The same prefix with another keyword: ("rsb:last", "call") gives "rsb:call". */
	public static String siblingName(String name, String keyword) {
		// Without ':', indexOf gives -1 and the prefix is empty, so ("last", "call") gives "call".
		return name.substring(0, name.indexOf(':') + 1) + keyword;
	}
}
