package MideNia;

import java.util.Hashtable;
import java.util.Vector;
import java.util.function.Supplier;

/**
 * What a caller holds of an opened request: the request's context, and for the API operations the
 * call's items (inputs, working item, options, connection settings), its objects ("connection",
 * "query", "pageprovider"; names ignore case) and its current output row. A pushed row is a copy;
 * it goes to the callback operation of the call, else to the call that handed this one on, else to
 * this call's rows.
 */
public class CallContext {

	protected RequestContext context;
	/**
	 * Child calls share this table, so an object set by one call is seen by the others.
	 */
	protected Hashtable objects = new Hashtable();
	protected ResultItem inputs;
	protected ResultItem working;
	protected ResultItem options = new ResultRow();
	protected ResultItem settings;
	protected ResultItem output = new ResultRow();
	protected Executable callback;
	protected CallContext sink;
	protected Vector<ResultItem> rows = new Vector<>();

	public CallContext(RequestContext context) {
		this.context = context;
	}

	public RequestContext getContext() {
		return context;
	}

	/** The request's input ("_input"), read once. */
	public ResultItem getInputs() throws DriverException {
		// Built once, so later changes to the request's input are not seen here.
		if (inputs == null) {
			inputs = new ResultRow();
			if (context != null)
				for (Object n : context.getInput().getVector())
					inputs.setValues((String) n, context.getInput().getValues((String) n, true));
		}
		return inputs;
	}

	/** The first value found in the inputs, the working item, the options, then the connection's settings. */
	public String getInput(String name) throws DriverException {
		// The order decides which value wins when several items hold the same name.
		for (ResultItem item : new ResultItem[] { getInputs(), getResultItem(), options, getSettings() })
			if (item.getValueCount(name) > 0)
				return item.getValue(name);
		return null;
	}

	public int getInputCount(String name) throws DriverException {
		return getInputs().getValueCount(name);
	}

	public String getInputAt(String name, int index) throws DriverException {
		return getInputs().getValueAt(name, index);
	}

	/** The object; "connection" is, unless set, the ConnectionConfig of the request's connection string. */
	public Object getObject(String name) {
		String key = StringUtils.toLowerCase(name);
		// Created on first use and cached in the shared table, so the whole call tree uses one
		// ConnectionConfig.
		if (!objects.containsKey(key) && key.equals("connection") && context != null)
			objects.put(key, new ConnectionConfig(context.settings.connectionString));
		return objects.get(key);
	}

	public void setObject(String name, Object value) {
		objects.put(StringUtils.toLowerCase(name), value);
	}

	/** The working item of the call: a copy of the inputs, made on first use. */
	public ResultItem getResultItem() throws DriverException {
		if (working == null) {
			working = new ResultRow();
			working.copyFrom(getInputs());
		}
		return working;
	}

	public ResultItem getOptions() {
		return options;
	}

	/** The properties of the connection, as an item. */
	public ResultItem getSettings() throws DriverException {
		// Read once, so setting another connection later does not change these values.
		if (settings == null) {
			settings = new ResultRow();
			ConnectionConfig c = getConnection();
			if (c != null)
				for (Object n : c.properties.values.keySet())
					settings.setValue((String) n, c.getProperty((String) n));
		}
		return settings;
	}

	public ConnectionConfig getConnection() {
		return (ConnectionConfig) getObject("connection");
	}

	public ResultItem createItem() {
		return new ResultRow();
	}

	public ResultItem getOutput() {
		return output;
	}

	public void setOutput(String name, String value) throws DriverException {
		output.setValue(name, value);
	}

	/** Pushes a copy of the output row and starts a new one. */
	public void pushOutput() throws DriverException {
		// The output is replaced before delivery, so the delivered row is no longer this call's
		// output.
		ResultItem row = output;
		output = new ResultRow();
		deliver(row);
	}

	private void deliver(ResultItem row) throws DriverException {
		// A callback takes precedence over a sink; a sink passes the row further up when it has
		// its own sink or callback.
		if (callback != null)
			callback.readResults(row);
		else if (sink != null)
			sink.deliver(row);
		else
			rows.add(row);
	}

	/** The rows pushed to this call. */
	public ResultItem[] getRows() {
		return rows.toArray(new ResultItem[0]);
	}

	/** Runs the operation on the input; its rows go to the callback. */
	public void execute(Executable op, ResultItem input, Executable callback) throws DriverException {
		op.execute(child(input, callback, null));
	}

	public void send(Executable op, ResultItem input, Executable callback, Object state) throws DriverException {
		execute(op, input, callback);
	}

	/** Runs the operation on the input and returns its rows. */
	public ResultItem[] sendRequest(Executable op, ResultItem input) throws DriverException {
		CallContext c = child(input, null, null);
		op.execute(c);
		return c.getRows();
	}

	/** Runs the operation on the input; its rows are pushed as this call's rows. */
	public void submit(Executable op, ResultItem input) throws DriverException {
		op.execute(child(input, null, this));
	}

	private CallContext child(ResultItem input, Executable callback, CallContext sink) {
		CallContext c = new CallContext(context);
		// The child shares the objects table but gets its own output, options, settings and rows.
		c.objects = objects;
		// A null input makes the child's getInputs read the request's input instead.
		c.inputs = input;
		c.callback = callback;
		c.sink = sink;
		return c;
	}

	/**
	 * Runs a read to its last page: a new operation a round, first with the inputs as given, then
	 * with "rows@next" set to each token a row carries (that page is read next) or that the operation
	 * queued in the "pageprovider". Returns all rows, without their tokens.
	 */
	public ResultItem[] fetchAll(Supplier<Executable> op) throws DriverException {
		PagedProvider pages = new PagedProvider();
		setObject("pageprovider", pages);
		String token = null;
		do {
			if (token != null)
				getInputs().setValue("rows@next", token);
			// Cleared so the working item is rebuilt from the inputs that carry this round's
			// token.
			working = null;
			output = new ResultRow();
			// Only the rows of this round are scanned for tokens.
			int start = rows.size();
			op.get().execute(this);
			// Going backwards while adding each token first keeps this round's tokens in row
			// order, ahead of tokens from earlier rounds.
			for (int i = rows.size() - 1; i >= start; i--) {
				String next = rows.get(i).getValue("rows@next");
				rows.get(i).removeValue("rows@next");
				// A row with no token, or an empty one, adds no page.
				if (!StringUtils.isNullOrEmpty(next))
					pages.addFirst(next);
			}
			// The loop ends when no token is queued; the last token used stays set in the inputs.
			token = pages.poll();
		} while (token != null);
		return getRows();
	}
}
