package MideNia;

/**
 * The context a query runs in.
 */
public class SqlContext {
}
