package MideNia;

import java.util.Vector;

/**
 * The enum tag: runs the children once for each value of the attribute named in "attr" ("item.attr"
 * or an attribute of the current item), with a copy of the current item that holds the value as
 * "_value" and its place, from 1, as "_index".
 */
public class EnumTag extends LoopTag {

	static final TagNameSet KEYWORDS = new TagNameSet("enum", "rsb:enum", "api:enum", "arc:enum");

	public EnumTag(StatementNode node) throws ScriptException {
		super(node, KEYWORDS, "attr");
	}

	@Override
	public void execute(RequestContext context) throws DriverException {
		context.setLine(node.line);
		// With no period, period + 1 is 0, so the whole value names an attribute of the current
		// item.
		int period = value.indexOf('.');
		RequestInput item = period < 0 ? context.getCurrentInput() : context.getInput(value.substring(0, period));
		// With no item or no values, no round runs, and finish is still called, with null.
		Vector values = item == null ? null : item.getValues(value.substring(period + 1), true);
		RequestInput last = null;
		try {
			for (int i = 0; values != null && i < values.size(); i++) {
				// A fresh copy each round, so one round's _value and _index do not carry into the
				// next.
				last = RequestInput.copyOf(context.getCurrentInput(), true);
				last.set("_value", (String) values.get(i));
				// Counted from 1: the third value has _index 3.
				last.set("_index", String.valueOf(i + 1));
				round(context, last);
			}
		} catch (BreakSignal e) {
			// the loop ends
		}
		// Reached after a break as well, with the item of the last round that started.
		finish(context, last);
	}
}
