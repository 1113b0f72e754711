package MideNia;

/**
 * A pool of buffers that item parsers may draw on.
 */
public interface IBuffer {
}
