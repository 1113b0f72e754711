package MideNia;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Vector;

/**
 * A tag script: parses its text into nodes, has StatementParserFactory make the statement of each
 * tag, parent before child, and runs the top-level statements. A cacheable script is kept in the
 * repository under its file name once loaded.
 */
public class ScriptLoader extends SourceLoader {

	/**
	 * When false, a loaded script is not added to the repository.
	 */
	public boolean cacheable = true;
	protected String path;
	protected String buildOptions;
	protected StatementNode root;

	public ScriptLoader(String path) {
		this(path, null);
	}

	public ScriptLoader(String path, String buildOptions) {
		this.path = path;
		this.buildOptions = buildOptions;
	}

	public void loadFile() throws DriverException {
		String source;
		try {
			source = ByteUtils.toText(Files.readAllBytes(Paths.get(path)));
		} catch (IOException e) {
			// Any read failure, not only a missing file, is reported as "could not find".
			throw new DriverException("rsb:load", "Could not find the script " + path + ".");
		}
		loadSource(null, path, source, null, null);
	}

	public void loadSource(String workDir, String path, String source, Object unit, Object options) throws DriverException {
		this.path = path;
		root = StatementNode.parse(source, this);
		// Every tag's statement is built before anything runs, so a bad tag fails the load rather
		// than a request.
		build(root);
		// The script is cached only after a successful build; a script given without a path is
		// never cached.
		if (cacheable && path != null)
			RequestContext.repository.add(HtmlUtils.getFileName(path), this);
	}

	private static void build(StatementNode node) throws ScriptException {
		// a copy, since an if takes its else child out of the list
		for (Object o : new Vector(node.getChildren())) {
			StatementNode child = (StatementNode) o;
			if (child.getTagName() != null) {
				StatementParserFactory.createParser(child);
				build(child);
			}
		}
	}

	@Override
	public void execute(RequestContext context) throws DriverException {
		// false: only the statements that are not last tags run here.
		root.runChildren(context, false);
	}
}
