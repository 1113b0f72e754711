package MideNia;

/**
 * Marks a handler of API calls.
 */
public interface ApiCallHandler {
}
