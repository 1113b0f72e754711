package MideNia;

/**
 * Options that belong to one table of a schema, with a default size.
 */
public class OptionsBase {

	private final Object schema;
	private final Object table;
	/**
	 * Stays 0 until setDefaultSize is called.
	 */
	private int defaultSize;

	public OptionsBase(Object schema, Object table) {
		this.schema = schema;
		this.table = table;
	}

	public int getDefaultSize() {
		return defaultSize;
	}

	public void setDefaultSize(int defaultSize) {
		this.defaultSize = defaultSize;
	}
}
