/*
 * Condition whose evaluate always answers YES and whose handle does nothing; clone returns this
 * same instance.
 */
package MideNia;

/**
 * A condition that always evaluates to YES.
 */
final class YesCondition extends BaseCondition {
  public YesCondition(String selector) {
    super(selector);
  }

  @Override
  public void handle(EvalContext context, Outcome outcome) {
  }

  @Override
  public Outcome evaluate(EvalContext context) {
    return Outcome.YES;
  }

  @Override
  public Object clone() {
    return this;
  }
}
