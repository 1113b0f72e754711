package MideNia;

import java.io.StringReader;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Vector;
import javax.xml.parsers.SAXParserFactory;
import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.helpers.DefaultHandler;

/**
 * An element of an XML document: its local name, attributes, text and child elements. Markup put in
 * raw is written as it is, in place of the text.
 */
public class XmlNode {

	public String name;
	public Vector children = new Vector();
	public Map<String, String> attributes = new LinkedHashMap<>();
	protected StringBuilder text = new StringBuilder();
	protected String raw;

	public XmlNode(String name) {
		this.name = name;
	}

	/** Reads XML text into its root element; names lose their prefix. */
	public static XmlNode parse(String xml) throws DriverException {
		// A placeholder parent, so the stack always has a node to add the document element to.
		XmlNode top = new XmlNode("");
		Deque<XmlNode> open = new ArrayDeque<>();
		open.push(top);
		try {
			// The default factory is not namespace-aware, so local names may be empty; qName is
			// used instead.
			SAXParserFactory.newInstance().newSAXParser().parse(new InputSource(new StringReader(xml)), new DefaultHandler() {
				@Override
				public void startElement(String uri, String local, String qName, Attributes atts) {
					// "rsb:if" becomes "if"; a name without ':' stays whole. Attribute names keep
					// their prefix.
					XmlNode n = new XmlNode(qName.substring(qName.indexOf(':') + 1));
					for (int i = 0; i < atts.getLength(); i++)
						n.attributes.put(atts.getQName(i), atts.getValue(i));
					open.peek().children.add(n);
					open.push(n);
				}

				@Override
				public void endElement(String uri, String local, String qName) {
					open.pop();
				}

				@Override
				public void characters(char[] ch, int start, int length) {
					// Text may arrive in several calls, hence the append. Text around child
					// elements also gathers in the parent.
					open.peek().text.append(ch, start, length);
				}
			});
		} catch (Exception e) {
			// Any parser failure becomes a DriverException.
			throw ErrorFactory.create("The XML could not be read: {0}", StringUtils.errorMessage(e));
		}
		return (XmlNode) top.children.get(0);
	}

	/** The index-th child of that name (ignoring case), created with the ones before it when create is set. */
	public XmlNode child(String name, int index, boolean create) {
		int seen = 0;
		for (Object o : children)
			if (((XmlNode) o).name.equalsIgnoreCase(name) && seen++ == index)
				return (XmlNode) o;
		// With two "B" children and index 3, this adds two, and the last of them is the one
		// returned.
		for (; create && seen <= index; seen++)
			children.add(new XmlNode(name));
		return create ? (XmlNode) children.lastElement() : null;
	}

	/** The elements at the path of names ("a/b/c") below this one. */
	public Vector<XmlNode> select(String path) {
		Vector<XmlNode> found = new Vector<>();
		found.add(this);
		// An empty path gives this node itself.
		for (String step : path.isEmpty() ? new String[0] : path.split("/", -1)) {
			Vector<XmlNode> next = new Vector<>();
			for (XmlNode n : found)
				for (Object c : n.children)
					if (((XmlNode) c).name.equalsIgnoreCase(step))
						next.add((XmlNode) c);
			found = next;
		}
		return found;
	}

	public String getText() {
		// Stored as given; trimmed only when read.
		return text.toString().trim();
	}

	public void setText(String value) {
		text = new StringBuilder(value == null ? "" : value);
	}

	/** The text, or the inner markup of an element with children. */
	public String getContent() {
		if (children.isEmpty())
			return getText();
		StringBuilder b = new StringBuilder();
		for (Object c : children)
			((XmlNode) c).write(b);
		return b.toString();
	}

	protected void write(StringBuilder b) {
		b.append('<').append(name);
		for (Map.Entry<String, String> a : attributes.entrySet())
			b.append(' ').append(a.getKey()).append("=\"").append(escape(a.getValue()).replace("\"", "&quot;")).append('"');
		b.append('>');
		// Raw markup replaces the text, and the children are still written after it.
		if (raw != null)
			b.append(raw);
		else
			b.append(escape(children.isEmpty() ? text.toString() : ""));
		for (Object c : children)
			((XmlNode) c).write(b);
		b.append("</").append(name).append('>');
	}

	private static String escape(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	/** The element as XML text. */
	@Override
	public String toString() {
		StringBuilder b = new StringBuilder();
		write(b);
		return b.toString();
	}
}
