package MideNia;

/**
 * The operator of a WHERE comparison, with its SQL text.
 */
public enum ComparisonOperator {
	EQUAL("="), NOT_EQUAL("<>"), LESS("<"), LESS_OR_EQUAL("<="), GREATER(">"), GREATER_OR_EQUAL(">="), LIKE("LIKE"), IN("IN");

	public final String text;

	ComparisonOperator(String text) {
		this.text = text;
	}

	/** The operator written as the text ("!=" is NOT_EQUAL), null for another text. */
	public static ComparisonOperator of(String text) {
		for (ComparisonOperator o : values())
			if (o.text.equalsIgnoreCase(text) || o == NOT_EQUAL && "!=".equals(text))
				return o;
		return null;
	}
}
