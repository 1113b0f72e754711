package MideNia;

/**
 * A request handler.
 */
public interface BaseRequestHandler {
}
