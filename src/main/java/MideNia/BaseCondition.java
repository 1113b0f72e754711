package MideNia;

/**
 * A condition on a selector that evaluates to an outcome and handles it.
 */
public abstract class BaseCondition implements Cloneable {

	protected String selector;

	public BaseCondition(String selector) {
		this.selector = selector;
	}

	public abstract Outcome evaluate(EvalContext context);

	/**
	 * Acts on an outcome given for the same context.
	 */
	public abstract void handle(EvalContext context, Outcome outcome);
}
