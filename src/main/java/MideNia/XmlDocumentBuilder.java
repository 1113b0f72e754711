package MideNia;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.JsonNodeFactory;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.fasterxml.jackson.databind.node.TextNode;

/**
 * Builds an XML document from paths "Root/A/B[1]/C@attr": the first step is the root, the same path
 * is the same element, [i] is the i-th (from 0) element of that name, created as needed, and @x an
 * attribute. A value that is XML markup is put in as markup, other values as text. With the root
 * "json" the document is written as JSON.
 */
public class XmlDocumentBuilder {

	protected XmlNode root;

	public void addElement(String path, String value, boolean flag) throws DriverException {
		// The first '@' splits the path, and the attribute name is everything after it. A null
		// attribute value is stored as "".
		int at = path.indexOf('@');
		XmlNode n = element(at < 0 ? path : path.substring(0, at));
		if (at >= 0)
			n.attributes.put(path.substring(at + 1), value == null ? "" : value);
		else if (isMarkup(value))
			n.raw = value;
		else
			n.setText(value);
	}

	/** Puts the markup in as the element's content. */
	public void setContent(String path, String xml, boolean flag) {
		element(path).raw = xml;
	}

	private XmlNode element(String path) {
		// The first path's first step names the root; later paths' first steps are not compared
		// with it.
		String[] steps = path.split("/");
		if (root == null)
			root = new XmlNode(steps[0]);
		XmlNode n = root;
		for (int i = 1; i < steps.length; i++) {
			int b = steps[i].indexOf('[');
			// "B[2]" creates B[0] to B[2] when they are missing; names match ignoring case.
			n = b < 0 ? n.child(steps[i], 0, true)
					: n.child(steps[i].substring(0, b), Integer.parseInt(steps[i].substring(b + 1, steps[i].length() - 1)), true);
		}
		return n;
	}

	private static boolean isMarkup(String value) {
		// Only text that begins with '<' after trimming is tried. The wrapper lets several sibling
		// elements count as markup. A parse failure makes it plain text.
		if (value == null || !value.trim().startsWith("<"))
			return false;
		try {
			return !XmlNode.parse("<x>" + value + "</x>").children.isEmpty();
		} catch (DriverException e) {
			return false;
		}
	}

	/** The document; one whose root is "json" as JSON: an element with children an object, else its text. */
	@Override
	public String toString() {
		// JSON only when the root is named exactly "json", case included.
		return root == null ? "" : root.name.equals("json") ? json(root).toString() : root.toString();
	}

	private static JsonNode json(XmlNode n) {
		if (n.children.isEmpty())
			return TextNode.valueOf(n.getText());
		ObjectNode o = JsonNodeFactory.instance.objectNode();
		// Attributes and raw markup are left out. A later child with the same name replaces the
		// earlier one in the object.
		for (Object c : n.children)
			o.set(((XmlNode) c).name, json((XmlNode) c));
		return o;
	}
}
