package MideNia;

/**
 * The value of a tag attribute. Scripts give no reference syntax, so the text is its own value.
 * parse reads a constant expression (if's exp): numbers, quoted strings ('…' or "…"), true and
 * false, bare words (their own text), parentheses, == != < <= > >= (as numbers when both sides
 * parse as numbers, else as text), !, && and ||.
 */
public class Expression {

	/** The binary operators by precedence, lowest first; ! binds tighter than all of them. */
	private static final String[][] OPERATORS = { { "||" }, { "&&" }, { "==", "!=", "<=", ">=", "<", ">" } };

	protected String text;
	protected StatementNode node;
	/** The operator of a parsed operation over left and right (right is null for !); null for a literal. */
	protected String op;
	protected Expression left, right;

	public Expression(String text, StatementNode node) {
		this.text = text;
		this.node = node;
	}

	/** Parses the text, where the XML escapes &lt; &gt; &quot; &apos; and &amp; stand for their characters. */
	public static Expression parse(String text, int kind) throws ExpressionException {
		// &amp; is replaced last, so "&amp;lt;" becomes "&lt;" and not "<".
		text = text.replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"").replace("&apos;", "'").replace("&amp;", "&");
		int[] at = { 0 };
		Expression e = parse(text, at, 0);
		// Only white space may follow the top expression; the reported position counts from 1.
		if (skip(text, at) < text.length())
			throw new ExpressionException("Unexpected '" + text.charAt(at[0]) + "' at position " + (at[0] + 1) + ".");
		return e;
	}

	/** Parses the operations of the level and the higher ones from the position on. */
	private static Expression parse(String s, int[] at, int level) throws ExpressionException {
		// Past the comparison level an operand is read, so comparisons bind tightest.
		if (level == OPERATORS.length)
			return parseOperand(s, at);
		Expression e = parse(s, at, level + 1);
		// Left-associative: a || b || c groups as (a || b) || c. All comparisons share one level,
		// so 1 < 2 == true is (1 < 2) == true.
		for (String op; (op = take(s, at, OPERATORS[level])) != null;)
			e = operation(op, e, parse(s, at, level + 1));
		return e;
	}

	private static Expression parseOperand(String s, int[] at) throws ExpressionException {
		// ! takes a single operand, so !a == b is (!a) == b.
		if (take(s, at, "!") != null)
			return operation("!", parseOperand(s, at), null);
		if (take(s, at, "(") != null) {
			Expression e = parse(s, at, 0);
			if (take(s, at, ")") == null)
				throw new ExpressionException("Missing ')' at position " + (at[0] + 1) + ".");
			return e;
		}
		int start = at[0];
		char c = start < s.length() ? s.charAt(start) : ' ';
		if (c == '\'' || c == '"') {
			// There are no escapes: the string ends at the next matching quote. indexOf -1 plus 1
			// gives 0, the missing-quote case.
			at[0] = s.indexOf(c, start + 1) + 1;
			if (at[0] == 0)
				throw new ExpressionException("Missing the closing " + c + " of the string at position " + (start + 1) + ".");
			return new Expression(s.substring(start + 1, at[0] - 1), null);
		}
		// A bare word stops at white space, an operator character or a quote, so a<b reads as a,
		// <, b.
		while (at[0] < s.length() && !Character.isWhitespace(s.charAt(at[0])) && "()!=<>&|'\"".indexOf(s.charAt(at[0])) < 0)
			at[0]++;
		if (at[0] == start)
			throw new ExpressionException("Missing an operand at position " + (start + 1) + ".");
		return new Expression(s.substring(start, at[0]), null);
	}

	/** Skips white space; the position after it. */
	private static int skip(String s, int[] at) {
		while (at[0] < s.length() && Character.isWhitespace(s.charAt(at[0])))
			at[0]++;
		return at[0];
	}

	/** Takes the first of the operators that stands at the position, or none (null). */
	private static String take(String s, int[] at, String... operators) {
		// Tried in array order, so "<=" and ">=" have to stay ahead of "<" and ">", or "<=" would
		// read as "<" then "=". skip has set the position, so the operator's length moves past it.
		for (String op : operators)
			if (s.startsWith(op, skip(s, at))) {
				at[0] += op.length();
				return op;
			}
		return null;
	}

	private static Expression operation(String op, Expression left, Expression right) {
		Expression e = new Expression(op, null);
		e.op = op;
		e.left = left;
		e.right = right;
		return e;
	}

	/** Text that is not a boolean is true when it is not empty. */
	private static boolean isTrue(String value) {
		try {
			return StringUtils.parseBoolean(value, false);
		} catch (NotBooleanException e) {
			// Any text that parseBoolean rejects counts as true unless it is empty.
			return !StringUtils.isNullOrEmpty(value);
		}
	}

	/** The text of a literal; "true" or "false" for a comparison or logic. */
	public String evaluate(RequestContext context) throws ExpressionException {
		if (op == null)
			return text;
		String a = left.evaluate(context);
		if (op.equals("!"))
			return "" + !isTrue(a);
		// The right side is evaluated only when the left does not settle the result.
		if (op.equals("&&"))
			return "" + (isTrue(a) && isTrue(right.evaluate(context)));
		if (op.equals("||"))
			return "" + (isTrue(a) || isTrue(right.evaluate(context)));
		String b = right.evaluate(context);
		int c;
		try {
			// When both sides parse as numbers they compare as numbers: "10" > "9" is true and
			// "1.0" == "1" is true. As text, "10" < "9".
			double x = Double.parseDouble(a), y = Double.parseDouble(b);
			c = x < y ? -1 : x > y ? 1 : 0;
		} catch (NumberFormatException e) {
			// Text compares case-sensitively, by UTF-16 code units.
			c = a.compareTo(b);
		}
		// The last branch is ">=", the only operator left.
		return "" + (op.equals("==") ? c == 0 : op.equals("!=") ? c != 0 : op.equals("<") ? c < 0
			: op.equals("<=") ? c <= 0 : op.equals(">") ? c > 0 : c >= 0);
	}

	@Override
	public String toString() {
		return text;
	}
}
