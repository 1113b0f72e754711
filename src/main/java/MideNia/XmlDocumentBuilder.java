package MideNia;

/**
 * Builds an XML document from paths "Root/A/B[1]/C@attr": the first step is the root, the same path
 * is the same element, [i] is the i-th (from 0) element of that name, created as needed, and @x an
 * attribute. A value that is XML markup is put in as markup, other values as text.
 */
public class XmlDocumentBuilder {

	protected XmlNode root;

	public void addElement(String path, String value, boolean flag) throws DriverException {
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
		String[] steps = path.split("/");
		if (root == null)
			root = new XmlNode(steps[0]);
		XmlNode n = root;
		for (int i = 1; i < steps.length; i++) {
			int b = steps[i].indexOf('[');
			n = b < 0 ? n.child(steps[i], 0, true)
					: n.child(steps[i].substring(0, b), Integer.parseInt(steps[i].substring(b + 1, steps[i].length() - 1)), true);
		}
		return n;
	}

	private static boolean isMarkup(String value) {
		if (value == null || !value.trim().startsWith("<"))
			return false;
		try {
			return !XmlNode.parse("<x>" + value + "</x>").children.isEmpty();
		} catch (DriverException e) {
			return false;
		}
	}

	@Override
	public String toString() {
		return root == null ? "" : root.toString();
	}
}
