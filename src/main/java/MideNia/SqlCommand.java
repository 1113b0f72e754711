package MideNia;

/**
 * A SQL command: its text, its statement node (null when only the text is known) and its kind.
 */
public class SqlCommand {

	private final String text;
	private final BaseNode statement;
	private final SqlCommandType type;

	public SqlCommand(String text, BaseNode statement, SqlCommandType type) {
		this.text = text;
		this.statement = statement;
		this.type = type;
	}

	/** A command built from a node; its kind is the node's verb, its text the node rendered. */
	public SqlCommand(BaseNode statement) {
		// A null statement or an unknown verb gives UNKNOWN, since "" is no constant of the enum.
		this(null, statement, typeOf(statement instanceof BaseCommand ? ((BaseCommand) statement).verb
				: statement instanceof CallStatement ? "CALL" : ""));
	}

	/** A command that keeps the text and takes its kind from the first word; no node is built. */
	public static SqlCommand parse(String text) {
		// Leading white space is skipped, e.g. "  select * from t" gives SELECT; empty text gives
		// UNKNOWN.
		String word = text.trim().split("\\s+", 2)[0];
		return new SqlCommand(text, null, typeOf(word));
	}

	private static SqlCommandType typeOf(String word) {
		// Case is ignored; CALL, EXEC and EXECUTE all give SP.
		word = word.toUpperCase();
		if (word.equals("CALL") || word.equals("EXEC") || word.equals("EXECUTE"))
			return SqlCommandType.SP;
		try {
			return SqlCommandType.valueOf(word);
		} catch (IllegalArgumentException e) {
			return SqlCommandType.UNKNOWN;
		}
	}

	public String getText() throws Exception {
		// A given text wins; otherwise the node is rendered again on each call, and null comes
		// back when there is neither.
		return text != null || statement == null ? text : SqlBuilder.create().renderNode(statement);
	}

	public BaseNode getStatement() {
		return statement;
	}

	public SqlCommandType getType() {
		return type;
	}

	protected QueryResult result = new QueryResult();

	/** The options of the command: the LIMIT of a SELECT as the page size. */
	public QueryOptions getOptions() {
		QueryOptions o = new QueryOptions();
		// Only a SELECT's LIMIT is used; otherwise the defaults stay.
		if (statement instanceof SelectCommand && ((SelectCommand) statement).getLimit() != null)
			o.pageSize = ((SelectCommand) statement).getLimit();
		return o;
	}

	public QueryResult getResult() {
		return result;
	}
}
