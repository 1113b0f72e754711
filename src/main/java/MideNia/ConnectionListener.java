package MideNia;

/**
 * Told of the flags of what a connection writes.
 */
public interface ConnectionListener {

	void notifyFlags(int type, int flags, boolean isNew);
}
