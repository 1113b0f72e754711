package MideNia;

/**
 * One "name = value" line of a setm tag: sets the value on the named item, created on first use,
 * or on the current item; an unqualified name gets the namespace prefix when one is given.
 */
public class SetCode {

	protected String tagName;
	protected String item;
	protected String name;
	protected String value;
	protected String ns;
	protected Object options;

	public SetCode(String tagName, String item, String name, String value, String ns, Object options) {
		this.tagName = tagName;
		this.item = item;
		this.name = name;
		this.value = value;
		this.ns = ns;
		this.options = options;
	}

	public static void execute(SetCode code, RequestContext context) throws DriverException {
		// With no item name, the value goes on the current input.
		RequestInput target = code.item == null ? context.getCurrentInput() : context.getSection(code.item);
		// A name that already has a colon is kept as is: with ns "x", "id" becomes "x:id" but
		// "y:id" stays "y:id".
		String name = code.ns == null || code.name.indexOf(':') >= 0 ? code.name : code.ns + ":" + code.name;
		target.set(name, code.value);
	}
}
