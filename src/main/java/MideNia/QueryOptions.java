package MideNia;

/**
 * Options that go with a query and the conversion of its values.
 */
public class QueryOptions {
}
