package MideNia;

/**
 * A DataBuffer that also writes and reads the QUIC variable-length integer (RFC 9000 §16): the
 * top two bits of the first byte give the length (1, 2, 4 or 8 bytes), the other bits the value.
 */
public class ByteStream extends DataBuffer {

	public ByteStream() {
	}

	public ByteStream(byte[] data) {
		super(data);
	}

	/** Writes the value, 0 to 2^62-1, in its shortest form. */
	public void writeVarInt(long v) {
		if (v < 0 || v > 0x3FFFFFFFFFFFFFFFL)
			throw new IllegalArgumentException("Not a variable-length integer: " + v);
		// Example: 300 is at least 0x40 and below 0x4000, so it takes two bytes, 0x41 0x2C.
		int lengthBits = v < 0x40 ? 0 : v < 0x4000 ? 1 : v < 0x40000000L ? 2 : 3;
		for (int i = (1 << lengthBits) - 1; i >= 0; i--)
			writeByte((int) (v >>> (8 * i)) | (i == (1 << lengthBits) - 1 ? lengthBits << 6 : 0));
	}

	public long readVarInt() {
		int first = readByte() & 0xFF;
		long v = first & 0x3F;
		// The first byte's top two bits give the total of 1, 2, 4 or 8 bytes; the loop reads the
		// rest.
		for (int i = (1 << (first >>> 6)) - 1; i > 0; i--)
			v = (v << 8) | (readByte() & 0xFF);
		return v;
	}
}
