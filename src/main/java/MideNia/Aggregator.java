package MideNia;

/**
 * Aggregates a group of text values into one text value.
 */
public interface Aggregator {

	/**
	 * Gives one value for the whole group; args are the aggregation's other arguments.
	 */
	String aggregate(String[] values, String[] args) throws DriverException;
}
