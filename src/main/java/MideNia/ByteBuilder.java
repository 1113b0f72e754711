/*
 * Growable byte accumulator that starts at 256 bytes, appends slices of arrays or encoded single
 * values, and copies out exactly the bytes written.
 */
package MideNia;

//////////////////////////////////////////////////////////
// Class ByteBuilder
//////////////////////////////////////////////////////////
class ByteBuilder{

	private byte[] buffer = new byte[256];
	private int length = 0, mark = -1;
	
	ByteBuilder appendAll(byte[] data)  {

		return append(data, 0, data.length);
	}

	/**
	 * endIndex is exclusive: the count copied is endIndex - startIndex; a null array is silently
	 * ignored.
	 */
	ByteBuilder append(byte[] data, int startIndex, int endIndex){

		if(data != null)  {

			int count = endIndex - startIndex;

			ensureCapacity(count);
			System.arraycopy(data, startIndex, buffer, length, count);
			length += count;
		}

		return this;
	}

	ByteBuilder appendByte(int data)  {

		return appendAll(ByteCodec.encode(data));
	}

	private void ensureCapacity(int size)  {

		int needed = length + size;

		if(buffer.length < needed)  {

			try  {
			
				// Grows to the needed size plus a quarter, e.g. length 250 plus 10 gives 260
				// needed, so a 325-byte array.
				byte[] newBuffer = new byte[needed + needed/4];
				System.arraycopy(buffer, 0, newBuffer, 0, length);
				buffer = newBuffer;
			}
			catch(OutOfMemoryError em)  {
	
				// Heap exhaustion while growing is rethrown as the driver's MemoryException.
				throw new MemoryException("Java heap space out of memory.");
			}
		}
	}

	byte[] toByteArray(){

		byte[] retBuffer = new byte[length];
		System.arraycopy(buffer, 0, retBuffer, 0, length);

		return retBuffer;
	}
	
	public String toString(){

		return ByteCodec.decode(buffer, 0, length);
	}
}
