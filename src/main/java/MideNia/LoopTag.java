package MideNia;

import java.util.Enumeration;

/**
 * The base of call and enum: runs the children once a round with the round's item current, goes
 * on at a continue, and runs the last tags once after the final round.
 */
public abstract class LoopTag implements Statement {

	protected StatementNode node;
	protected String name;
	protected String value;

	/** Reads the one attribute the tag takes; any other attribute, or none, is refused. */
	protected LoopTag(StatementNode node, TagNameSet names, String attribute) throws ScriptException {
		this.node = node;
		name = names.nameFor(node);
		for (Enumeration e = node.attributes.elements(); e.hasMoreElements();) {
			TagAttribute att = (TagAttribute) e.nextElement();
			// Each attribute must be the named one; when it appears twice, the last value wins.
			if (!att.getName().equalsIgnoreCase(attribute))
				throw new ScriptException(name, "Unknown attribute " + att.getName() + ".", node);
			value = att.getValue();
		}
		// Also covers a tag that has no attributes at all.
		if (value == null)
			throw new ScriptException(name, "Attribute '" + attribute + "' must be specified for " + name + ".", node);
	}

	/** Runs one round with the item current; a continue ends the round. */
	protected void round(RequestContext context, RequestInput item) throws DriverException {
		// Restored in finally, so an error in a round still leaves the outer item current.
		RequestInput saved = context.getCurrentInput();
		context.setCurrentInput(item);
		try {
			node.runChildren(context, false);
		} catch (ContinueSignal e) {
			// the next round follows
		} finally {
			context.setCurrentInput(saved);
		}
	}

	/** Runs the last tags with the final round's item current, if there was a round. */
	protected void finish(RequestContext context, RequestInput last) throws DriverException {
		// No round ran, so the last tags are not run.
		if (last == null)
			return;
		RequestInput saved = context.getCurrentInput();
		context.setCurrentInput(last);
		try {
			// Unlike a round, this catches no ContinueSignal, so any signal goes on to the caller.
			node.runChildren(context, true);
		} finally {
			context.setCurrentInput(saved);
		}
	}
}
