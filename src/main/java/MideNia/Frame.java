package MideNia;

/**
 * An Http3Frame whose subclasses name the type frameType and the hooks encodeBody and decodeBody.
 */
public abstract class Frame extends Http3Frame {

	protected long frameType;

	protected abstract void encodeBody();

	protected abstract void decodeBody();

	@Override
	protected void encode() {
		type = frameType;
		encodeBody();
	}

	@Override
	protected void decode() {
		decodeBody();
	}
}
