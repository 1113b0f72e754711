package MideNia;

/**
 * The rules for writing names in SQL text: the quote characters. Copies keep callers' changes apart
 * from DEFAULT.
 */
public class SqlDialect {

	/**
	 * Shared by every builder that sets no dialect; change a copy, not this instance.
	 */
	public static final SqlDialect DEFAULT = new SqlDialect();

	public String name = "ANSI";
	public char quoteStart = '"';
	public char quoteEnd = '"';

	public SqlDialect copy() {
		SqlDialect d = new SqlDialect();
		d.name = name;
		d.quoteStart = quoteStart;
		d.quoteEnd = quoteEnd;
		return d;
	}

	/** The name in quotes, a closing quote in it doubled. */
	public String quote(String name) {
		// E.g. a"b with the default quotes gives "a""b".
		return quoteStart + name.replace("" + quoteEnd, "" + quoteEnd + quoteEnd) + quoteEnd;
	}

	/** The name as it is when it is a plain identifier, else quoted. */
	public String identifier(String name) {
		// Null stays null; a name with a space, a dot or a leading digit is quoted, e.g. 1st gives
		// "1st".
		return name == null || name.matches("[A-Za-z_][A-Za-z0-9_$]*") ? name : quote(name);
	}

	@Override
	public String toString() {
		return name;
	}
}
