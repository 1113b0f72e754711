package MideNia;

/**
 * Receives results, messages and errors.
 */
public interface ResultCallback {
	
	/**
	 * Used to receive a result.
	 */
	void onResult(String name, String value, String itemDesc, String[] wordsMap);
	
	/**
	 * Used to pass (non-error) messages.
	 * @param msg The message to send.
	 */
	void onMessage(String msg);

	/**
	 * Used to report errors. 
	 * @param code The error code
	 * @param msg The error message
	 */
	void onError(int code, String msg);
}
