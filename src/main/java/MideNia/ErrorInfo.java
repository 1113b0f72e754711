package MideNia;

/**
 * The category and message of an error.
 */
public class ErrorInfo {

	public final ErrorCategory category;
	public final String message;

	public ErrorInfo(ErrorCategory category, String message) {
		this.category = category;
		this.message = message;
	}
}
