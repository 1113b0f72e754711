package MideNia;

import java.io.ByteArrayOutputStream;

/**
 * A big-endian byte buffer: writes go to a growing array, reads come from the array it was made
 * with, in order.
 */
public class DataBuffer {

	private final ByteArrayOutputStream out = new ByteArrayOutputStream();
	private final byte[] in;
	private int position;

	public DataBuffer() {
		this(new byte[0]);
	}

	public DataBuffer(byte[] data) {
		in = data;
	}

	public void writeByte(int b) {
		out.write(b);
	}

	public void writeShort(int v) {
		// write(int) keeps only the low 8 bits, so this writes the high byte and then the low one:
		// 0x1234 gives 0x12, 0x34.
		writeByte(v >> 8);
		writeByte(v);
	}

	public void writeInt(int v) {
		// High half first, so 0x12345678 gives bytes 12 34 56 78.
		writeShort(v >> 16);
		writeShort(v);
	}

	/** Writes the bytes with no length before them; null writes nothing. */
	public void writeBytes(byte[] b) {
		if (b != null)
			out.write(b, 0, b.length);
	}

	public byte readByte() {
		// Reading past the end throws ArrayIndexOutOfBoundsException.
		return in[position++];
	}

	public short readShort() {
		// The low byte is masked so its sign does not spread into the high bits: bytes 0x12, 0xFF
		// read 0x12FF.
		return (short) ((readByte() << 8) | (readByte() & 0xFF));
	}

	public int readInt() {
		// The low short is masked for the same reason; the high short's sign becomes the int's
		// sign.
		return (readShort() << 16) | (readShort() & 0xFFFF);
	}

	public byte[] readBytes(int n) {
		byte[] b = new byte[n];
		System.arraycopy(in, position, b, 0, n);
		position += n;
		return b;
	}

	/** Reads the rest of the bytes. */
	public byte[] readBytes() {
		// At the end this gives an empty array.
		return readBytes(in.length - position);
	}

	public byte[] toByteArray() {
		return out.toByteArray();
	}
}
