/*
 * Holds a System.nanoTime start mark, taken at construction and again by each reset.
 */
package MideNia;

/**
 * An elapsed-time counter.
 */
public class Stopwatch implements Cloneable {

	private long start;

	public Stopwatch() {
		reset();
	}

	public void reset() {
		start = System.nanoTime();
	}

	@Override
	protected Object clone() throws CloneNotSupportedException {
		return super.clone();
	}
}
