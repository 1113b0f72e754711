/*
 * Script tag that makes an input item current, optionally adding RSS title and description values
 * to it. The constructor turns the recognised attributes into expressions and rejects any others.
 * execute wraps executeTag with the context's trace stack and error reporting. executeTag picks
 * the item and evaluates the title and the description, which comes from an attribute or from the
 * captured output of the child tags. It writes them onto the item, calls setCurrent, and
 * afterwards puts the earlier rss:title and rss:description values back. The chosen item is stored
 * in the element field, which is shared by every call on the same tag.
 */
package MideNia;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.Vector;

/**
 * Pushes an item, with an optional RSS title and description.
 */
public class RssItemTag implements Statement
{
  static final TagNameSet NAMES = new TagNameSet("push", "rsb:push", "api:push", "arc:push");
  /**
   * Tag name determined by configuration data.
  */
  private String name = null;
  private Expression encodingAttr;
  private Expression descriptionAttr;
  private Expression itemAttr;
  private Expression metaAttr;
  private Expression titleAttr;
  private RequestInput element;
  private StatementNode config;

  /**
   * Constructor sets configuration. Attributes and contents are parsed.
   */
  public RssItemTag(StatementNode config) throws ScriptException
  {
    String name, value;
    TagAttribute att;

    this.config = config;
    this.name = NAMES.nameFor(this.config);
    for (Enumeration ae = this.config.attributes.elements(); ae.hasMoreElements();) {
      att = (TagAttribute) ae.nextElement();
      name = att.getName();
      value = att.getValue();
      // item and title must match exactly, ignoring case; desc, meta and encod only need to match
      // as prefixes, so description or encoding are accepted as well.
      if (name.equalsIgnoreCase("item")) {
        itemAttr = new Expression(value, this.config);
      }
      else if (name.equalsIgnoreCase("title")) {
        titleAttr = new Expression(value, this.config);
      }
      else if (name.toLowerCase().startsWith("desc")) {
        descriptionAttr = new Expression(value, this.config);
      }
      else if (name.toLowerCase().startsWith("meta")) {
        metaAttr = new Expression(value, this.config);
      }
      else if (name.toLowerCase().startsWith("encod")) {
        encodingAttr = new Expression(value, this.config);
      }
      else {
        throw new ScriptException(getName(), "Unknown attribute " + name + ".", this.config);
      }
    }
  }

  /**
   * Executes the tag handler.
   *
   * @param context the context in which to evaluate this tag
   * @exception DriverException if the tag fails
   */
  @Override
  public void execute(RequestContext context) throws DriverException
  {
    context.setLine(this.config.line);
    // add to the trace stack
    context.enter(this);
    try {
      executeTag(this, context);
    }
    catch (DriverException e) {
      // Errors are reported against this tag and then rethrown; the finally block keeps the trace
      // stack balanced whether or not executeTag fails.
      context.reportError(this, e);
      throw e;
    }
    finally {
      // remove from the trace stack
      context.exit(this);
    }
  }

  public static void executeTag(RssItemTag tag, RequestContext context) throws DriverException {
    String description=null, title=null;
    Vector oldDescription=null, oldTitle=null;
    RequestInput contentElement;
    byte[] v;
    OutputStream previous;
    boolean isCData = false;

    // Only the value cdata, in any letter case, marks the description for CDATA output.
    if (tag.encodingAttr != null && tag.encodingAttr.evaluate(context).toLowerCase().equals("cdata"))
      isCData = true;
    if (tag.itemAttr != null) {
      tag.element = context.getInput(tag.itemAttr.evaluate(context));
      if (tag.element == null) {
        throw new ScriptException(tag.getName(), "No such item " + tag.itemAttr.evaluate(context), tag.config);
      }
      else if (context.options.strict && !Features.isEnabled(40) && !Features.isEnabled(41)) {
        contentElement = RequestInput.copyOf(tag.element, true);
        tag.element.removeValue("*");
        tag.element = contentElement;
      }
    }
    else {
      tag.element = context.getCurrentInput();
    }
    // When context flag 8 is set, no title or description is evaluated or written, and the child
    // tags do not run; only the CDATA marker and setCurrent still apply.
    if (!context.isSet(8)) {
      if (tag.titleAttr != null)
        title = tag.titleAttr.evaluate(context);
      // get a new stream for the contents
      if (tag.descriptionAttr == null) {
        // With no description attribute, the child tags run with output sent to a buffer.
        // Non-empty output is passed on to the previous stream, if one exists, and also becomes
        // the description.
        previous = null;
        try {
          ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
          // direct output to the new stream
          previous = context.outputStream;
          context.outputStream = byteStream;
          // execute child
          tag.child(context);
          // convert to a string
          v = byteStream.toByteArray();
          if (v.length > 0) {
            // send to previous stream
            if (previous != null)
              previous.write(v);
            description = ByteUtils.toText(v);
          }
          else
            description = null;
        }
        catch (IOException e) {
          throw new ScriptException(tag.getName(), "Unable to write to the template stream.", tag.config);
        }
        finally {
          // restore the previous output stream
          context.outputStream = previous;
          // The finally block restores the stream even when a child tag fails, and decoded text
          // that is empty counts as no description.
          if (description != null && description.equals(""))
            description = null;
        }
      }
      else {
        description = tag.descriptionAttr.evaluate(context);
      }

      if (description != null) {
        // Existing values are saved before they are overwritten so the finally block below can
        // restore them.
        oldDescription = tag.element.getValues("rss:description", false);
        tag.element.set("rss:description", description);
      }
      if (title != null) {
        oldTitle = tag.element.getValues("rss:title", false);
        tag.element.set("rss:title", title);
      }
    }
    // The CDATA marker is not restored afterwards, so it stays on the item after this call.
    if (isCData)
      tag.element.set("_cdata_description", "true");

    RequestInput metaDetails = null;
    if (tag.metaAttr != null)
      metaDetails = context.getInput(tag.metaAttr.evaluate(context));
    // A meta item, when one is found, is entered only around setCurrent; a meta name with no
    // matching input is ignored.
    if (metaDetails != null)
      context.enter(metaDetails);
    try {
      context.setCurrent(tag.element);
    }
    finally {
      // Restoring uses the same flag check and touches only the values this call set, so each
      // saved value goes back where it was taken from.
      if (!context.isSet(8)) {
        if (description != null)
          tag.element.setValues("rss:description", oldDescription);
        if (title != null)
          tag.element.setValues("rss:title", oldTitle);
      }
      if (metaDetails != null) {
        context.leave();
      }
    }
  }

   /**
   * Executes this tag's child elements.
   *
   * @param context the context in which to evaluate this tag
   * @exception DriverException if a child tag fails
   */
  protected void child(RequestContext context) throws DriverException
  {
    Statement tagHandler;
    StatementNode childConfig;

    // Without a node there are no children; otherwise each child's statement runs in order, and
    // nodes without a statement are skipped.
    if (config == null)
      return;
    Vector v = config.getChildren();
    for (int i=0; i < v.size(); ++i) {
      childConfig = (StatementNode) v.get(i);
      tagHandler = childConfig.statement;
      if (tagHandler != null) {
        tagHandler.execute(context);
      }
    }
  }

  /**
   * Gets the tag name.
   *
   * @return the name
   */
  public String getName()
  {
    return this.name;
  }

}
