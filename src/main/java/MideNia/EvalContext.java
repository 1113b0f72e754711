package MideNia;

/**
 * What a condition is evaluated against.
 */
public interface EvalContext {
}
