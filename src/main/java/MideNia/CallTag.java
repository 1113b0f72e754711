package MideNia;

/**
 * The call tag: runs the script named in "op" (a relative path taken from the folder of the
 * request's script), with the current item as its input, and runs the children once for each
 * item that script pushes, that item current.
 */
public class CallTag extends LoopTag {

	static final TagNameSet KEYWORDS = new TagNameSet("call", "rsb:call", "api:call", "arc:call");

	public CallTag(StatementNode node) throws ScriptException {
		super(node, KEYWORDS, "op");
	}

	@Override
	public void execute(RequestContext context) throws DriverException {
		context.setLine(node.line);
		// Holds the last pushed item for finish; it stays null when the script pushes none.
		RequestInput[] last = { null };
		// Each pushed item is copied before its round runs.
		RequestContext call = context.createChild((c, item) -> round(context, last[0] = RequestInput.copyOf(item, true)),
			context.outputStream, context.getLogStream());
		call.shared = context.shared;
		call.options = context.options;
		call.getInput().copyFrom(context.getCurrentInput(), true);
		try {
			// A break in the called script or in a round ends the loop, and finish still runs.
			new ResourceLoader(call, context.resolveScript(value)).visit(call, true);
		} catch (BreakSignal e) {
			// the loop ends
		}
		finish(context, last[0]);
	}
}
