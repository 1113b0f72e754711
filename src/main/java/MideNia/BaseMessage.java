package MideNia;

/**
 * A typed binary message: [length u16 = 2 + payload length][type u8][flags u8][payload].
 * The type numbers are one space: 4 key/data record, 5 extra-data record, 6 flagged bytes,
 * 8 protocol version.
 */
public class BaseMessage {

	private int type;
	private int flags;
	private byte[] payload = new byte[0];
	private int dataLength;

	public void setType(int type) {
		this.type = type;
	}

	public int getFlags() {
		return flags;
	}

	public void setFlags(int flags) {
		this.flags = flags;
	}

	public byte[] getPayload() {
		return payload;
	}

	public void setPayload(byte[] payload) {
		this.payload = payload;
	}

	/** The length field of the last parsed header: 2 + the payload length. */
	public int getDataLength() {
		return dataLength;
	}

	public byte[] serialize() {
		DataBuffer out = new DataBuffer();
		// The length counts the type and flags bytes with the payload: a 10-byte payload gives 12.
		out.writeShort(2 + payload.length);
		out.writeByte(type);
		out.writeByte(flags);
		out.writeBytes(payload);
		return out.toByteArray();
	}

	public void parse(byte[] data) {
		DataBuffer in = new DataBuffer(data);
		// Masked so the length reads unsigned, 0 to 65535.
		dataLength = in.readShort() & 0xFFFF;
		type = in.readByte() & 0xFF;
		flags = in.readByte() & 0xFF;
		// The 2 bytes of type and flags are taken off: a length of 12 reads 10 payload bytes.
		payload = in.readBytes(dataLength - 2);
	}
}
