package MideNia;

/**
 * The flags a connection's OAuth configuration is set up with.
 */
public class ConnectionSettings {

	protected int flags;

	public void setFlags(int flags) {
		this.flags = flags;
	}
}
