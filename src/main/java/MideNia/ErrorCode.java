package MideNia;

/**
 * Error codes of wrapped exceptions.
 */
public enum ErrorCode {
	RSB
}
