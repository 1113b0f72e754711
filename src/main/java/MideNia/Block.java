package MideNia;

/**
 * The else tag: a block of children that an if runs when its condition is false.
 */
public class Block implements Statement {

	static final TagNameSet KEYWORDS = new TagNameSet("else", "rsb:else", "api:else", "arc:else");

	protected StatementNode node;

	public Block(StatementNode node) throws ScriptException {
		this.node = node;
		// Any attribute is rejected when the tag is built, before it runs.
		if (node.attributes.size() != 0)
			throw new ScriptException(KEYWORDS.nameFor(node), KEYWORDS.nameFor(node) + " should not have any attributes.", node);
	}

	@Override
	public void execute(RequestContext context) throws DriverException {
		// The context's line is set to the else's own before its children run.
		context.setLine(node.line);
		node.runChildren(context, false);
	}
}
