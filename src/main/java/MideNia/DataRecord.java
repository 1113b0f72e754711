package MideNia;

/**
 * A BaseMessage written by toBytes and read by fromBytes.
 */
public class DataRecord extends BaseMessage {

	public byte[] toBytes() {
		return serialize();
	}

	public void fromBytes(byte[] data) {
		parse(data);
	}
}
