package MideNia;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

/**
 * A growing buffer of bytes, read back as UTF-8 text.
 */
public class ByteBuffer {

	protected ByteArrayOutputStream bytes = new ByteArrayOutputStream();

	/** Replaces the content. */
	public void load(byte[] data) {
		bytes.reset();
		// reset empties the stream, so the new bytes start at offset zero.
		bytes.writeBytes(data);
	}

	public void append(ByteBuffer other) {
		// The other buffer's bytes are copied, so changing it later does not change this one.
		bytes.writeBytes(other.bytes.toByteArray());
	}

	public int length() {
		return bytes.size();
	}

	public String asString() {
		return bytes.toString(StandardCharsets.UTF_8);
	}
}
