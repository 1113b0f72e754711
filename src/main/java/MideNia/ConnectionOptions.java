package MideNia;

/**
 * What a dialect's connection supports and how it runs: temp tables, sync mode.
 */
public class ConnectionOptions {

	public boolean tempTableSupport;
	public boolean useSyncMode;
}
