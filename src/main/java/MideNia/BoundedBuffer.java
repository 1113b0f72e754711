/*
 * Accumulates bytes into an array whose size is fixed at construction, appending at the current
 * position; it never grows, and write rejects data that would not fit.
 */
package MideNia;

//////////////////////////////////////////////////////////
// Class BoundedBuffer
/**
 * Binary buffer with bounded capacity  */
//////////////////////////////////////////////////////////
public class BoundedBuffer{

	private byte[] data;
	private int position;
	private BufferSink sink;
	
	public BoundedBuffer(int capacity, BufferSink sink)  {

		this.data = new byte[capacity];
		this.position = 0;
		this.sink = sink;
	}

	public byte[] getData()  {

		return data;
	}

	public int getPosition()  {

		return position;
	}
	
	public int getCapacity()  {

		return data.length;
	}

	public void write(byte[] bytes, int off, int len) throws Exception  {

		// Example: capacity 10, position 8 and len 3 give 11 > 10, so it throws and nothing is
		// copied and the position is not advanced.
		if (getPosition() + len > getCapacity()) {		
			throw new Exception("Buffer size is not enough.");
		}
		
		System.arraycopy(bytes, off, data, position, len);
		position += len;
	}
}
