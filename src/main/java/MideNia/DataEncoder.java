package MideNia;

import java.io.ByteArrayOutputStream;
import java.util.Base64;

/**
 * Collects written bytes and encodes them on finish; mode 1 is Base64 (RFC 4648), with lines of at
 * most the limit's length.
 */
public class DataEncoder {

	private final ByteArrayOutputStream input = new ByteArrayOutputStream();
	private byte[] output = new byte[0];
	private int mode;
	private int limit = 76;

	/** The target null keeps the encoded bytes in memory; the owner is not used. */
	public DataEncoder(Object target, Object owner) {
	}

	public void setMode(int mode) {
		this.mode = mode;
	}

	public void setLimit(int limit) {
		this.limit = limit;
	}

	public void write(byte[] b) {
		input.write(b, 0, b.length);
	}

	/** Encodes all that was written, the last group padded with '='. */
	public void finish(int flags) {
		// Only mode 1 is known; any other mode throws and leaves the output as it was.
		if (mode != 1)
			throw new IoException(101, "Unsupported encoding mode " + mode + ".");
		// The MIME encoder needs a line length that is a multiple of 4, so the limit rounds down:
		// 76 stays 76, 78 becomes 76, and below 4 gives 0, which means no line breaks. Lines end
		// in CRLF.
		output = Base64.getMimeEncoder(limit / 4 * 4, new byte[] { '\r', '\n' }).encode(input.toByteArray());
	}

	public byte[] toBytes() {
		return output;
	}
}
