package MideNia;

/**
 * An elapsed-time counter.
 */
public class Stopwatch {

	private long start;

	public Stopwatch() {
		reset();
	}

	public void reset() {
		start = System.nanoTime();
	}
}
