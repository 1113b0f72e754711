package MideNia;

/**
 * The outcome of a condition.
 */
public enum Outcome {
	YES
}
