package MideNia;

/**
 * The area an error comes from.
 */
public enum ErrorCategory {
	SQL
}
