package MideNia;

/**
 * The connection's transport; closed when the connection is released.
 */
public class Transport {

	protected Connection connection;
	protected boolean closed;

	public Transport(Connection connection) {
		this.connection = connection;
	}

	public void close() {
		// Only marks this transport closed; the connection is neither closed nor cleared.
		closed = true;
	}
}
