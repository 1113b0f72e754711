package MideNia;

/**
 * The kind of a SQL command.
 */
public enum SqlCommandType {
	/**
	 * SP stands for CALL, EXEC and EXECUTE; UNKNOWN stands for any other first word.
	 */
	SELECT, INSERT, UPDATE, DELETE, UPSERT, CREATE, SP, UNKNOWN
}
