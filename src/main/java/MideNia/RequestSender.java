package MideNia;

/**
 * Sends requests over a transport.
 */
public class RequestSender {

	protected Transport transport;

	public RequestSender(Transport transport) {
		this.transport = transport;
	}
}
