package MideNia;

import java.nio.charset.StandardCharsets;

/**
 * Text to bytes and back, in UTF-8.
 */
public class ByteUtils {

	public static byte[] encode(String text) {
		return text.getBytes(StandardCharsets.UTF_8);
	}

	public static String toText(byte[] bytes) {
		return new String(bytes, StandardCharsets.UTF_8);
	}

	/** The value in count bytes, most significant first. */
	public static byte[] toBytes(char value, int count) {
		byte[] b = new byte[count];
		// Example: 'A' (0x41) with count 2 gives {0x00, 0x41}; bytes above count are dropped.
		for (int i = count - 1, v = value; i >= 0; i--, v >>= 8)
			b[i] = (byte) v;
		return b;
	}
}
