/*
 * HTTP/3 GOAWAY frame of type 7 whose payload is one variable-length integer holding a stream or
 * push ID. encode writes it from streamId and decode reads it back from payload; streamId is -1
 * until set or decoded.
 */
package MideNia;

class GoawayFrame extends Http3Frame
{
    private long streamId = -1;
    
    
    public GoawayFrame() 
    {
    	// GOAWAY frame type
    	type = 7L;
    }

    public void setStreamId(long streamId)
    {
    	this.streamId = streamId;
    }

    @Override
    protected void encode()
    {
		ByteStream datatosend = new ByteStream();
		
		datatosend.writeVarInt(streamId);
		
		setPayload(datatosend.toByteArray());
    }

    @Override
    protected void decode()
    {
    	streamId = new ByteStream(payload).readVarInt(); 
    }	
    
    @Override
    public String toString()
    {
    	StringBuilder result = new StringBuilder();
    	result.append("[Http3.Goaway] Length(" + payload.length +"), PushId/StreamId(" + streamId + ")");
    	return result.toString();
    }
}
