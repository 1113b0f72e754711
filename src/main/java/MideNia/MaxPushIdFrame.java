/*
 * Holds one push ID for an HTTP/3 frame: encode writes it into the payload as a variable-length
 * integer, decode reads it back from the payload, and toString reports both.
 */
package MideNia;

class MaxPushIdFrame extends Http3Frame {
    private long pushId = -1;

    public MaxPushIdFrame() {
        type = 0x0dL;
    }

    public void setPushId(long pushId) {
        this.pushId = pushId;
    }

    @Override
    protected void encode() {
        ByteStream body = new ByteStream();
        body.writeVarInt(pushId);
        setPayload(body.toByteArray());
    }

    @Override
    protected void decode() {
        ByteStream reader = new ByteStream(payload);

        pushId = reader.readVarInt();
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();

        // The payload length is read here, so toString expects the payload to be present.
        sb.append("[Http3.MaxPushId] Length(" + payload.length + "), " + "PushId(" + pushId + ")");

        return sb.toString();
    }
}
