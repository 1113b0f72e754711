package MideNia;

/**
 * The executor of a connection: an optional parent executor and the request sender.
 */
public class DefaultExecutor implements Executor {

	protected Executor parent;
	protected RequestSender sender;

	public DefaultExecutor(Executor parent, RequestSender sender) {
		this.parent = parent;
		this.sender = sender;
	}
}
