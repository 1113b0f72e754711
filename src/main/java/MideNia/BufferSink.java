package MideNia;

/**
 * Receives the bytes of a buffer; a BoundedBuffer holds one for its owner.
 */
public interface BufferSink {
}
