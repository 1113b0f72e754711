/*
 * Record of type 5. Its payload holds an optional one-byte extra length, a 16-bit sequence id, the
 * data bytes, and that many zero bytes; flag 0x8 marks that the extra field is present. toBytes
 * assembles the payload and leaves framing to DataRecord. fromBytes lets the base class parse
 * first, then reads the payload and parses the data into items with the buffer pool.
 */
package MideNia;

import java.util.Vector;

/*
Byte array format

0              1              2              3
0 1 2 3 4 5 6 7 0 1 2 3 4 5 6 7 0 1 2 3 4 5 6 7 0 1 2 3 4 5 6 7
+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+
| Extra Field Length|        Sequence ID        |    Data ...   |
+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+
|               |
+-+-+-+-+-+-+-+-+
*/
class ExtraDataRecord extends DataRecord
{
	private int _extraLength = 0;
	private int _sequenceID = 0;
	private byte[] _data = null;
	private Vector _items = new Vector();
	private IBuffer _pool = null;

	public Vector getItems()
	{
		return _items;
	}

	public boolean hasExtraField()
	{
		// Flag 0x8 marks an extra field, as toBytes sets it.
		return (getFlags() & 0x8) == 0x8;
	}

	public ExtraDataRecord(IBuffer pool)
	{
		_pool = pool;
	}

	@Override
	public byte[] toBytes()
	{
		DataBuffer dataOut = new DataBuffer();
		if (_extraLength > 0)
		{
			dataOut.writeByte(_extraLength);
			// The flag is only ever set, never cleared, so it persists on the record once an extra
			// length was written.
			setFlags(getFlags() | 0x8);
		}
		dataOut.writeShort(_sequenceID);
		dataOut.writeBytes(_data);
		if (_extraLength > 0){
         // Padding is zero-filled and its length matches the leading length byte that fromBytes
         // subtracts.
         dataOut.writeBytes(new byte[_extraLength]);
      }
		// Type and payload are set on every call, just before the base class serialises them.
		setType(5);
		setPayload(dataOut.toByteArray());
		return super.toBytes();
	}

	@Override
	public void fromBytes(byte[] data)
	{
		super.fromBytes(data);
		DataBuffer dataIn = new DataBuffer(getPayload());
		int len = getDataLength();
		if ((getFlags() & 0x8) == 8)
		{
			_extraLength = (dataIn.readByte() & 0xFF);
			// A data length of 20 with an extra length of 3 leaves 16, and readBytes then takes
			// 12.
			len = len - 1 - _extraLength;
		}
		_sequenceID = dataIn.readShort();
		_data = dataIn.readBytes(len - 4);
      // Parse items
      _items = ItemsParser.parse(_data, 0, _data.length, _pool);
   }
}
