package MideNia;

import java.util.Enumeration;

/**
 * Validates a field.
 * The "item" and/or "attr" attributes are string expressions specifying the field to test.
 */
public class ValidateTag implements Statement
{
  static final TagNameSet NAMES = new TagNameSet("validate", "rsb:validate", "api:validate", "arc:validate", "assert");

  /**
   * Tag name determined by configuration data.
   */
  private String name = null;

  protected Expression itemAttr = null;
  protected Expression attrAttr = null;
  protected Expression codeAttr = null;
  protected Expression messageAttr = null;

  protected StatementNode config;

  /**
   * Constructor sets configuration. Attributes and contents are parsed.
   */
  public ValidateTag(StatementNode config) throws ScriptException {
    String name, value;
    TagAttribute att;

    this.config = config;
    this.name = NAMES.nameFor(this.config);
    for (Enumeration ae = this.config.attributes.elements(); ae.hasMoreElements();) {
      att = (TagAttribute) ae.nextElement();
      name = att.getName();
      value = att.getValue();
      String s = name.toLowerCase();
      if (s.equals("item")) {
        itemAttr = new Expression(value, this.config);
      }
      else if (s.startsWith("attr")) {
        attrAttr = new Expression(value, this.config);
      }
      else if (s.equals("code")) {
        codeAttr = new Expression(value, this.config);
      }
      else if (s.startsWith("desc") || s.startsWith("mes")) {
        messageAttr = new Expression(value, this.config);
      }
      else {
        throw new ScriptException(getName(), "Unknown attribute " + s + ".", this.config);
      }
    }
    // At least one of item or attr is required; without either, the tag has no field to check.
    if (attrAttr == null && itemAttr == null) {
      throw new ScriptException(getName(), "Attribute 'item' or 'attr' must be specified for " + getName() + ".", this.config);
    }
  }

  /**
   * Executes the tag handler.
   *
   * @param context the context in which to evaluate this tag
   * @exception DriverException if the validation fails
   */
  @Override
  public void execute(RequestContext context) throws DriverException {
    context.setLine(this.config.line);
    // add to the trace stack
    context.enter(this);
    try {
      executeValidate(this, context);
    }
    catch (DriverException e) {
      context.reportError(this, e);
      throw e;
    }
    finally {
      // remove from the trace stack
      context.exit(this);
    }
  }

  public static void executeValidate(ValidateTag tag, RequestContext context) throws DriverException {
    boolean ok = true;
    String item="", attr="", code, message;
    int i;
    RequestInput element = null;

    if (tag.itemAttr != null) { // item
      item = tag.itemAttr.evaluate(context);
      element = context.getInput(item);
    }
    if (tag.attrAttr != null) { // attr
      // extract item from attr (if available)
      attr = tag.attrAttr.evaluate(context);
      // An attr such as "user.name" checks attribute "name" on item "user" and overrides any item
      // attribute.
      i = attr.indexOf('.');
      if (i >= 0) { // specific item
        item = attr.substring(0, i);
        element = context.getInput(item);
        attr = attr.substring(i + 1);
      }
      else if (tag.itemAttr == null) {
        // A bare attr with no item falls back to the default input.
        element = context.getCurrentInput();
      }
    }
    if (ok && element == null) {
      ok = false;
    }
    // With no attr, only the item's existence is checked.
    if (ok && !StringUtils.isNullOrEmpty(attr)) { // make sure the attribute is set
      if (ok && element.getValueCount(attr) <= 0) {
        ok = false;
      }
      if (ok) {
        ok = !StringUtils.isNullOrEmpty(element.getValue(attr));
      }
    }
    if (!ok) { // some piece is missing
      code = tag.getName();
      if (tag.codeAttr != null)
        code = tag.codeAttr.evaluate(context);
      message = "The ";
      if (StringUtils.isNullOrEmpty(attr))
        message += item;
      else
        message += attr;
      message += " setting is required.";
      // A message attribute replaces the generated "The X setting is required." text.
      if (tag.messageAttr != null)
        message = tag.messageAttr.evaluate(context);
      throw new ScriptException(code, message, tag.config);
    }
  }

  /**
   * Gets the tag name.
   *
   * @return the tag name
   */
  public String getName()
  {
    return this.name;
  }

}
