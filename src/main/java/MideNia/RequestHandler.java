package MideNia;

import java.util.ArrayList;

/**
 * Listens to an XmlParser: each parsed row is in the context's output when onRowFetched is called.
 */
public interface RequestHandler {

	/**
	 * By default a fetched row only reaches logMessage, which does nothing.
	 */
	default void onRowFetched(CallContext context) throws DriverException {
		logMessage(context);
	}

	default void logMessage(CallContext context) throws DriverException {
	}

	/**
	 * By default fields are handled like records.
	 */
	default void onFields(ArrayList<ResultItem> fields) throws DriverException {
		onRecords(fields);
	}

	default void onRecords(ArrayList<ResultItem> records) throws DriverException {
	}

	default void processRow(ResultItem row) throws DriverException {
	}

	default String getDescription() {
		return null;
	}
}
