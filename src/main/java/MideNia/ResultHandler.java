package MideNia;

/**
 * Receives each item a script pushes, with the context that pushed it.
 */
public interface ResultHandler {

	/**
	 * Called on each push, after the item has become the context's current item.
	 */
	void onChildCompleted(RequestContext context, RequestInput item) throws DriverException;
}
