package MideNia;

/**
 * A BaseMessage written by encode and read by decode.
 */
public class BinaryMessage extends BaseMessage {

	public byte[] encode() {
		// The same bytes as serialize.
		return serialize();
	}

	public void decode(byte[] data) {
		parse(data);
	}
}
