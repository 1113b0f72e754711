package MideNia;

/**
 * Request handler interface extending BaseRequestHandler.
 */
public interface RequestHandler2 extends BaseRequestHandler {

}
