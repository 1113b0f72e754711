package MideNia;

/**
 * Thrown when a buffer cannot grow because the heap is exhausted.
 */
public class MemoryException extends RuntimeException {

	public MemoryException(String message) {
		// Unchecked, so code that grows buffers need not declare it.
		super(message);
	}
}
