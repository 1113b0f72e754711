package MideNia;

import java.util.Vector;

/**
 * The call context that Connection.openRequest returns.
 */
public class ResponseWrapper extends CallContext {

	public ResponseWrapper(RequestContext context) {
		super(context);
	}

	/**
	 * Runs the script at the path, a relative path taken from the folder of this request's script,
	 * with the values of the input, and gives a copy of each item it pushes.
	 */
	public ResultItem[] query(String path, ResultItem input) throws DriverException {
		Vector<ResultItem> items = new Vector<>();
		// Each pushed item is copied when pushed, so later changes by the script do not reach the
		// result.
		RequestContext child = context.createChild((c, item) -> items.add(new RssItem(RequestInput.copyOf(item, true))), null, null);
		if (input != null)
			new RssItem(child.getInput(), true).copyFrom(input);
		new ResourceLoader(child, context.resolveScript(path)).visit(child, false);
		return items.toArray(new ResultItem[0]);
	}
}
