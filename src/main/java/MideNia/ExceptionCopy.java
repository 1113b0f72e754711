package MideNia;

/**
 * An exception that carries a copy of another exception's error code,
 * message and SQL state.
 */
class ExceptionCopy extends DriverException {
	
	/**
	 * Copies only the code, message and SQL state; the cause and stack trace are not carried over.
	 */
	public ExceptionCopy(DriverException e) {
		
		super(e.getErrorCode(), e.getMessage(), e.getSqlState());
	}
}
