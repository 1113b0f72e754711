package MideNia;

/**
 * The value of a tag attribute. Scripts give no reference syntax, so the text is its own value.
 */
public class Expression {

	protected String text;
	protected StatementNode node;

	public Expression(String text, StatementNode node) {
		this.text = text;
		this.node = node;
	}

	public static Expression parse(String text, int kind) throws ExpressionException {
		return new Expression(text, null);
	}

	public String evaluate(RequestContext context) throws ExpressionException {
		return text;
	}

	@Override
	public String toString() {
		return text;
	}
}
