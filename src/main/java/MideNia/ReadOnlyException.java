package MideNia;

/**
 * Thrown when an item that is not writable is written.
 */
public class ReadOnlyException extends DriverException {

	public ReadOnlyException() {
		// Fixed code "rsb:item" and message.
		super("rsb:item", "The item is read-only.");
	}
}
