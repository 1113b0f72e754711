package MideNia;

import java.nio.charset.StandardCharsets;

/**
 * Maps bytes to text and back one to one (ISO-8859-1).
 */
public class ByteCodec {

	/** The single byte of a value from 0 to 255. */
	public static byte[] encode(int b) {
		// Only the low eight bits are kept: 255 gives byte -1, and 256 gives 0.
		return new byte[] { (byte) b };
	}

	public static String decode(byte[] bytes, int off, int len) {
		return new String(bytes, off, len, StandardCharsets.ISO_8859_1);
	}
}
