package MideNia;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Hashtable;
import java.util.Map;
import java.util.Stack;
import java.util.Vector;

/**
 * The state of one script run: its named items (sections), the current item, the streams, the
 * settings and the handler that receives each pushed item.
 */
public class RequestContext {

	/** Scripts already parsed, by file name, shared by every request. */
	static final Repository repository = new Repository();

	public RequestSettings settings = new RequestSettings();
	public Shared shared = new Shared();
	public Hashtable globals = new Hashtable();
	public Options options = new Options();
	public OutputStream outputStream;
	/** Script text (String) or template bytes (byte[]) by path, looked up before the file system. */
	public Hashtable sources = new Hashtable();

	protected Connection connection;
	protected Command command;
	protected OutputStream requestStream;
	protected OutputStream logStream;
	protected ResultHandler parent;
	protected int flags;
	protected Hashtable sections = new Hashtable();
	protected Hashtable streams = new Hashtable();
	protected Hashtable objects = new Hashtable();
	protected RequestInput output = new RequestInput();
	protected RequestInput current;
	protected RequestInput previous;
	protected Stack trace = new Stack();
	protected Stack scopes = new Stack();
	protected int line;
	protected DriverException error;
	protected boolean completed;

	/**
	 * Runs initialize, so "_input" exists and is current from the start.
	 */
	public RequestContext(Connection connection, Command command, OutputStream requestStream,
			OutputStream responseStream, ResultHandler parent, int flags) {
		this.connection = connection;
		this.command = command;
		this.requestStream = requestStream;
		this.outputStream = responseStream;
		this.parent = parent;
		this.flags = flags;
		initialize();
	}

	/** A context for a nested run, with its own items, sharing the settings, objects and the request's data. */
	public RequestContext createChild(ResultHandler parent, OutputStream out, OutputStream log) {
		// The child gets fresh items, globals, shared state and options. The constructor has
		// already made the child's own "_input" current.
		RequestContext c = new RequestContext(connection, command, requestStream, out, parent, flags);
		c.logStream = log;
		// Same settings, objects and sources as this context, so changes show in both.
		c.settings = settings;
		c.objects = objects;
		c.sources = sources;
		// The child's "_data" is this context's "_data" object, not a copy.
		c.sections.put("_data", getData());
		return c;
	}

	/** Makes the "_input" item the current and previous item. */
	public void initialize() {
		// Creates "_input" when it is absent.
		current = previous = getInput();
	}

	public void complete() {
		completed = true;
	}

	/** The named item, created on first use. */
	public RequestInput getSection(String name) {
		// Unlike getInput(name), this adds the name on a miss.
		RequestInput r = (RequestInput) sections.get(name);
		if (r == null)
			sections.put(name, r = new RequestInput());
		return r;
	}

	/** The named item, or null when there is none. */
	public RequestInput getInput(String name) {
		return name == null ? null : (RequestInput) sections.get(name);
	}

	public RequestInput getInput() {
		return getSection("_input");
	}

	public RequestInput getData() {
		return getSection("_data");
	}

	public RequestInput getOutput() {
		return output;
	}

	/** The meta item of the innermost scope entered, else "_meta". */
	public ResultItem getOutputItem() {
		// A new RssItem each call, over the same underlying item.
		return new RssItem(scopes.isEmpty() ? getSection("_meta") : (RequestInput) scopes.peek());
	}

	public ResultHandler getParent() {
		return parent;
	}

	public RequestInput getCurrentInput() {
		return current;
	}

	public void setCurrentInput(RequestInput input) {
		current = input;
	}

	public RequestInput getPreviousInput() {
		return previous;
	}

	/** Pushes the item: it becomes current and goes to the parent handler. */
	public void setCurrent(RequestInput item) throws DriverException {
		// Current is set before the parent sees the item.
		current = item;
		parent.onChildCompleted(this, item);
	}

	public boolean isSet(int flag) {
		return (flags & flag) != 0;
	}

	public String getTarget() {
		return command == null ? null : command.getTarget();
	}

	/** The path of a script to run, a relative path taken from the folder of this request's script. */
	public String resolveScript(String path) {
		// E.g. target "scripts/main.rsb" and path "sub.rsb" give "scripts/sub.rsb". Paths with
		// "://", absolute paths, and all paths when there is no target are returned unchanged.
		String folder = getTarget() == null ? null : new File(getTarget()).getParent();
		if (folder != null && path.indexOf("://") < 0 && !new File(path).isAbsolute())
			path = new File(folder, path).getPath();
		return path;
	}

	public Map getObject(String name) {
		return (Map) objects.get(name);
	}

	/**
	 * Input and output streams share one table, so a name used for both keeps only the last
	 * stream.
	 */
	public void addInputStream(String name, InputStream stream) {
		streams.put(name, stream);
	}

	public void addOutputStream(String name, OutputStream stream) {
		streams.put(name, stream);
	}

	public OutputStream getLogStream() {
		return logStream;
	}

	public void setLogStream(OutputStream stream) {
		logStream = stream;
	}

	/**
	 * One path holds either text or bytes; asking for the other kind gives null.
	 */
	public String getSource(String path) {
		Object s = sources.get(path);
		return s instanceof String ? (String) s : null;
	}

	public InputStream openTemplate(String path) {
		Object s = sources.get(path);
		return s instanceof byte[] ? new ByteArrayInputStream((byte[]) s) : null;
	}

	public Repository getRepository() {
		// Static, so every context of the process sees the same entries.
		return repository;
	}

	public void setLine(int line) {
		this.line = line;
	}

	public void enter(Statement statement) {
		trace.push(statement);
	}

	/**
	 * Pops whatever is on top, so enter and exit have to pair.
	 */
	public void exit(Statement statement) {
		trace.pop();
	}

	/**
	 * Only the first reported error is kept.
	 */
	public void reportError(Statement statement, DriverException e) {
		if (error == null)
			error = e;
	}

	/** Enters the scope of a meta item, until leave. */
	public void enter(RequestInput meta) {
		scopes.push(meta);
	}

	/**
	 * Must pair with enter(meta); on an empty stack this throws.
	 */
	public void leave() {
		scopes.pop();
	}

	/** State that nested runs share. */
	public static class Shared {
		public Stack loadStack = new Stack();
		public Vector globalNames = new Vector();
	}

	/** Run options. */
	public static class Options {
		public boolean strict;
	}

	/** Entries by name, such as parsed scripts. */
	public static class Repository {
		protected Hashtable entries = new Hashtable();

		/**
		 * The kind is not used in the lookup.
		 */
		public Object find(String name, int kind) {
			return entries.get(name);
		}

		public void add(String name, Object entry) {
			entries.put(name, entry);
		}
	}

	/** The name of the service the request serves, if any. */
	public String serviceName;

	/** The named settings, the same object as the settings field. */
	public RequestSettings getSettings() {
		return settings;
	}

	/** The named object, such as "_httpheaders", that the response gets; null when there is none. */
	public PropertyTable getProperties(String name) {
		return (PropertyTable) objects.get(name);
	}

	/** Named values held as an object, such as the response headers. */
	public static class PropertyTable extends Hashtable {
		public void set(String name, String value) {
			put(name, value);
		}
	}
}
