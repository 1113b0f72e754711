/*
 * A script statement for the setm tag that assigns several values at once from its text. The
 * constructor accepts only item and ns attributes and keeps the tag text as code. On each execute
 * the code is split into lines of name=value, turned into SetCode objects that carry the same item
 * and ns, and run in order. A failure while running is rethrown as a ScriptException that quotes
 * the whole code.
 */
package MideNia;

import java.util.Enumeration;
import java.util.Vector;

public class SetElement implements Statement {

	/**
	 * Any of these four tag names is accepted; name holds whichever one matched.
	 */
	static final TagNameSet setNames =
                  new TagNameSet("setm",
                                   "rsb:setm",
                                   "api:setm",
                                   "arc:setm");

	private String name = null;
	private String item;
	private String ns;
	private String code;

    private StatementNode element;


	public SetElement(StatementNode element) throws ScriptException 
	{
		this.element = element;
		
	    name = setNames.nameFor(this.element);

		// These locals shadow the fields and reach them only through storeAttributes.
		String item = null;
		String code = this.element.getText();
		String ns = null;
		
		Enumeration attributes = this.element.attributes.elements();
		
		while ( attributes.hasMoreElements() ) {
			
			TagAttribute attr = (TagAttribute)attributes.nextElement();
			
			String attrName = attr.getName();
			String attrValue = attr.getValue();

			if ( attrName.equals("item") ) {
				item = attrValue;
			} else if ( attrName.equals("ns") ) {
				ns = attrValue;
			} else {
				// Any other attribute fails at construction, before anything runs.
				throw new ScriptException(getName(), "Unknown attribute \"" + attrName + "\".", this.element);
			}
		}
		
		storeAttributes(item, code, ns);
	}
	
	private void storeAttributes(String pItem, String pCode, String pNs) throws ScriptException {

		this.item = pItem;
		this.code = pCode;
		this.ns = pNs;
	}

	@Override
	public void execute(RequestContext runContext) throws DriverException {
		// The line is set before enter, and exit runs in finally, so it happens even on failure.
		runContext.setLine(element.line);
		runContext.enter(this);
		try {
			executeSetCodes(this, runContext);
		} catch (DriverException e) {
			runContext.reportError(this, e);
			throw e;
		} finally {
			runContext.exit(this);
		}
	}

	public static void executeSetCodes(SetElement e, RequestContext runContext) throws DriverException {

		// Parsing sits outside the try, so an invalid line raises its own ScriptException without
		// the "Failed to execute" wrapping.
		Vector setCodes = parseSetCodes(e);

		try {
			// Runs in order and stops at the first failure; earlier assignments stay applied.
			for (int i = 0; i < setCodes.size(); i++) {
				SetCode.execute((SetCode)setCodes.get(i), runContext);
			}
		} catch (DriverException dae) {			
			throw new ScriptException(e.getName(), "Failed to execute set code: \"" + e.code + "\". Error: " + StringUtils.errorMessage(dae), e.element);
		}
	}

	private static Vector parseSetCodes(SetElement e) throws DriverException {

		Vector setCodes = new Vector();

		String lineBreak = "\n";
		
		// Splits on "\n" only; a trailing "\r" on a line is removed by the trims below.
		String[] codes = StringUtils.split(e.code, lineBreak);

		if ( codes != null ) {
			
			for(int i = 0; i < codes.length; i++) {
				
				String code = codes[i];
	
				// Skip blank lines
				if (!StringUtils.isNullOrEmpty(code)) {
	
					// Each set code needs a name before the '='
					int equalSign = code.indexOf('=');
					
					// Rejects a line with no '=' or with '=' as its first character, e.g. "x" and
					// "=x".
					if(equalSign <= 0) {
						throw new ScriptException(e.getName(), "Invalid set code: \"" + code + "\".", e.element);
					}

					// Get the set code name and value.
					String name = code.substring(0,equalSign).trim();
					// Only the first '=' splits, so "a=b=c" gives name a and value "b=c".
					String val = code.substring(equalSign+1).trim();
	
					// A triple-quoted value may span several lines.
					if (val.startsWith("'''")) {
						// Lines "x='''one" and "two'''" give "one\ntwo"; advancing i consumes
						// those lines so they are not parsed again, and without a closing ''' the
						// value runs to the last line unstripped.
						val = val.substring(3);
						
						while (!val.endsWith("'''") && i < codes.length - 1) {
							val = val + lineBreak + codes[++i];
						}
						
						if (val.endsWith("'''")) {
							val = val.substring(0, val.length() - 3);
						}
					}
					
					else if (val.startsWith("\"")) {
						// Strips one leading quote and, if present, one trailing quote, e.g. "abc"
						// in quotes gives abc.
						val = val.substring(1);
						if (val.endsWith("\"")) {
							val = val.substring(0, val.length() - 1);
						}
					}
					
					setCodes.add(new SetCode(e.getName(), e.item, name, val, e.ns, null));					
				}
			}
		}

		return setCodes;
	}
	
	public String getName() 
	{
		return name;
	}

}
