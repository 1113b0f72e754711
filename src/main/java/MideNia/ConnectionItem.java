package MideNia;

/**
 * One object a connection writes: its name, flags, the authorization it is written with and its size so far.
 */
public class ConnectionItem {

	public String source;
	public int flags;
	public String authorization;
	public long size;
}
