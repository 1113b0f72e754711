package MideNia;

/**
 * The {@code *} of a column list.
 */
public class WildcardItem extends ExpressionNode {

	@Override
	public String getName() {
		// Every wildcard reports "*" as its name.
		return "*";
	}
}
