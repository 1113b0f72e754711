package MideNia;

import java.util.Vector;

/**
 * Edits lists of XmlNodes: merges one into another and writes them as XML.
 */
public class XmlNodeEditor {

	/**
	 * Merges each source node into the target list: into the first target node of the same name
	 * when both have children, else in place of that node, else appended.
	 */
	public static void merge(Vector target, Vector source, int depth) {
		// Matching ignores case and runs against the target as it grows. A second same-named
		// source node therefore merges into the first one appended.
		for (Object o : source) {
			XmlNode s = (XmlNode) o;
			int i = 0;
			while (i < target.size() && !((XmlNode) target.get(i)).name.equalsIgnoreCase(s.name))
				i++;
			if (i == target.size())
				target.add(s);
			else if (!s.children.isEmpty() && !((XmlNode) target.get(i)).children.isEmpty())
				merge(((XmlNode) target.get(i)).children, s.children, depth);
			else
				target.set(i, s);
		}
	}

	/** The nodes as XML, inside one element ("<nodes>"). */
	public static String toXml(Vector nodes) {
		XmlNode wrapper = new XmlNode("nodes");
		// The caller's vector itself becomes the children, not a copy.
		wrapper.children = nodes;
		return wrapper.toString();
	}
}
