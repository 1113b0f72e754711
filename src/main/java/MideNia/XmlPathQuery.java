package MideNia;

import java.util.Vector;

/**
 * Selects the elements of an XML text at an absolute path ("/Root/A/B").
 */
public class XmlPathQuery {

	/** The XmlNodes at the path; the text is read as XML whatever the format and flag say. */
	public Vector select(String path, String format, String text, boolean flag) throws DriverException {
		XmlNode root = XmlNode.parse(text);
		// The first character is dropped unchecked, so the path must be non-empty and start with
		// "/".
		String[] steps = path.substring(1).split("/", 2);
		return root.name.equalsIgnoreCase(steps[0]) ? root.select(steps.length > 1 ? steps[1] : "") : new Vector();
	}
}
