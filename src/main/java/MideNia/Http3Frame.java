package MideNia;

/**
 * An HTTP/3 frame (RFC 9114 §7.1): Type and Length as variable-length integers, then the payload.
 * Subclasses encode their fields into the payload and decode them from it.
 */
public abstract class Http3Frame {

	protected long type;
	protected byte[] payload;

	protected void setPayload(byte[] payload) {
		this.payload = payload;
	}

	protected abstract void encode();

	protected abstract void decode();

	/** Encodes the fields and returns the whole frame. */
	public byte[] toBytes() {
		// encode runs first because it fills the payload that the Length is taken from.
		encode();
		ByteStream out = new ByteStream();
		out.writeVarInt(type);
		out.writeVarInt(payload.length);
		out.writeBytes(payload);
		return out.toByteArray();
	}

	/** Reads a whole frame and decodes its fields from the payload. */
	public void fromBytes(byte[] frame) {
		ByteStream in = new ByteStream(frame);
		type = in.readVarInt();
		// Type, then Length, then exactly Length bytes; any bytes after the payload are not read.
		setPayload(in.readBytes((int) in.readVarInt()));
		decode();
	}
}
