package MideNia;

/**
 * An operation of the API side: it runs with a call context, and receives the rows of the calls it
 * hands on.
 */
public interface Executable {

	default void execute(CallContext context) throws DriverException {
		// By default, running only adds the item.
		addItem(context);
	}

	default void addItem(CallContext context) throws DriverException {
	}

	/** Receives each row of a sub-call that this operation handed on. */
	default void readResults(ResultItem row) throws DriverException {
		// By default each row goes to readFeesResponse, which ignores it.
		readFeesResponse(row);
	}

	default void readFeesResponse(ResultItem row) throws DriverException {
	}

	default String getDescription() {
		return null;
	}

	default String getApiUrl() {
		// Falls back to the description, null by default.
		return getDescription();
	}
}
