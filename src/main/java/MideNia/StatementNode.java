package MideNia;

import java.io.IOException;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A node of a parsed script: a tag with its attributes, inner text and children, or a text node
 * whose statement writes the text to the output stream.
 */
public class StatementNode {

	/**
	 * Groups: 1 the "/" of a closing tag, 2 the name, 3 the attributes, 4 the "/" of a
	 * self-closing tag. Only quoted attribute values match, so a tag with a bare value stays text.
	 */
	private static final Pattern TAG = Pattern.compile(
		"<(/?)([A-Za-z_][\\w:.-]*)((?:\\s+[\\w:.-]+\\s*=\\s*(?:\"[^\"]*\"|'[^']*'))*)\\s*(/?)>");
	private static final Pattern ATTRIBUTE = Pattern.compile("([\\w:.-]+)\\s*=\\s*(?:\"([^\"]*)\"|'([^']*)')");

	public Statement statement;
	public int line;
	/**
	 * TagAttribute entries in source order.
	 */
	public Vector attributes = new Vector();

	private String tagName;
	private String text;
	private int start;
	private StatementNode parent;
	private Vector children = new Vector();

	protected StatementNode(String tagName, StatementNode parent) {
		this.tagName = tagName;
		this.parent = parent;
		// A node joins its parent's children as soon as it is made, keeping document order.
		if (parent != null)
			parent.children.add(this);
	}

	/**
	 * Parses script text into a root node, whose statement is the given script, with a node for
	 * each tag and for each text that is not only white space.
	 */
	public static StatementNode parse(String source, Statement script) throws ScriptException {
		StatementNode root = new StatementNode(null, null), node = root;
		root.statement = script;
		Matcher m = TAG.matcher(source);
		int pos = 0, line = 1;
		while (m.find()) {
			// Text before the tag goes into the current node first.
			node.addText(source.substring(pos, m.start()));
			// Lines are counted through the text and then through the tag, so tagLine is the line
			// the tag starts on.
			line += count(source, pos, m.start());
			int tagLine = line;
			line += count(source, m.start(), m.end());
			pos = m.end();
			if (m.group(1).length() > 0) {
				// A closing tag must match the open tag, ignoring case; one at the top level
				// fails.
				if (node == root || !node.tagName.equalsIgnoreCase(m.group(2)))
					throw new ScriptException("rsb:parse", "Unexpected </" + m.group(2) + "> on line " + tagLine + ".", node);
				// The inner text is the raw source between the open and close tags, nested tags
				// included.
				node.text = source.substring(node.start, m.start());
				node = node.parent;
				continue;
			}
			StatementNode tag = new StatementNode(m.group(2), node);
			tag.line = tagLine;
			for (Matcher a = ATTRIBUTE.matcher(m.group(3)); a.find();)
				tag.attributes.add(new TagAttribute(a.group(1), a.group(2) != null ? a.group(2) : a.group(3)));
			tag.start = pos;
			// A self-closing tag keeps this empty text; an opened tag gets its text when it
			// closes.
			tag.text = "";
			// Only a tag that is not self-closing becomes the node that later text and tags go
			// into.
			if (m.group(4).isEmpty())
				node = tag;
		}
		node.addText(source.substring(pos));
		// A tag left open at the end fails with the line it opened on.
		if (node != root)
			throw new ScriptException("rsb:parse", "Missing </" + node.tagName + "> for the tag on line " + node.line + ".", node);
		return root;
	}

	private static int count(String s, int from, int to) {
		int n = 0;
		for (int i = from; i < to; i++)
			if (s.charAt(i) == '\n')
				n++;
		return n;
	}

	private void addText(String text) {
		// Text of white space only makes no node, so indentation between tags writes nothing.
		if (text.trim().isEmpty())
			return;
		StatementNode t = new StatementNode(null, this);
		t.text = text;
		t.statement = context -> {
			try {
				// Without an output stream the text is dropped.
				if (context.outputStream != null)
					context.outputStream.write(ByteUtils.encode(text));
			} catch (IOException e) {
				throw new DriverException("rsb:write", StringUtils.errorMessage(e));
			}
		};
	}

	/** Runs the statements of the children in order: those of last tags, or all the others. */
	public void runChildren(RequestContext context, boolean lastTags) throws DriverException {
		for (Object o : getChildren()) {
			Statement s = ((StatementNode) o).statement;
			// lastTags true runs only LastTag statements, false only the others; nodes without a
			// statement are skipped.
			if (s != null && s instanceof LastTag == lastTags)
				s.execute(context);
		}
	}

	/** The tag name in lower case, matched against the keyword sets; null for text. */
	public String getKeyword() {
		return StringUtils.toLowerCase(tagName);
	}

	public String getTagName() {
		return tagName;
	}

	public StatementNode getParent() {
		return parent;
	}

	public Vector getChildren() {
		return children;
	}

	public void removeChild(StatementNode child) {
		children.remove(child);
	}

	/** The raw text inside the tag, or the text of a text node. */
	public String getText() {
		return text;
	}
}
