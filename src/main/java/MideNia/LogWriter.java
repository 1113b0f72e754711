package MideNia;

/**
 * A log target.
 */
public interface LogWriter {
}
