package MideNia;

/**
 * Converts a value read by a query into the form the caller wants.
 */
public interface ValueConverter {

	Object convert(Object value, QueryOptions options) throws Exception;
}
