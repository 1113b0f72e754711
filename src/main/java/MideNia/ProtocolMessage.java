/*
 * Message that carries a single protocol version number, written as an int payload under message
 * type 8 and read back from the payload on parse.
 */
package MideNia;

/**
  Class ProtocolMessage.

  Purpose: Message carrying the protocol version.
  */
class ProtocolMessage extends BaseMessage {
	private int protocolVersion = 0;

	public void setProtocolVersion(int newProtocolVersion) {
		protocolVersion = newProtocolVersion;
	}

	public int getProtocolVersion() {
		return protocolVersion;
	}

	public byte[] serialize() {
		DataBuffer outStream = new DataBuffer();
		outStream.writeInt(protocolVersion);
		// The type and payload are set on each serialize, just before the base class encodes the
		// message.
		setType(8);
		setPayload(outStream.toByteArray());
		return super.serialize();
	}

	public void parse(byte in[]) {
		super.parse(in);
		// Must follow super.parse, because the payload read here is filled in by it.
		DataBuffer inStream = new DataBuffer(getPayload());
		protocolVersion = inStream.readInt();
	}
}
