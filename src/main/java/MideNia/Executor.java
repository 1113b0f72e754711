package MideNia;

/**
 * Runs a connection's calls.
 */
public interface Executor {
}
