package MideNia;

/**
 * Takes the commands a dialect renders.
 */
public interface CommandLog {

	/**
	 * Receives the command object itself, not only its text.
	 */
	void logCommand(SqlCommand command);
}
