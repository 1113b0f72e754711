/*
 * Binary message of type 6 whose payload is a single byte array written and read through
 * DataBuffer. Bit 0 of the inherited flags serves as a marker.
 */
package MideNia;

class FlaggedBytes extends BinaryMessage
{
   private byte[] data = null;

   public void setData(byte[] d)
   {
      data = d;
   }

   public byte[] getData()
   {
      return data;
   }

   public boolean hasFlag()
   {
      return (getFlags() & 1) == 1;
   }

   public void setFlag()
   {
      setFlags(getFlags() | 1);
   }


   @Override
   public byte[] encode()
   {
      DataBuffer enc = new DataBuffer();
      enc.writeBytes(data);
      setType(6);
      setPayload(enc.toByteArray());
      return super.encode();
   }

   @Override
   public void decode(byte[] b)
   {
      super.decode(b);
      // decode must run super.decode first so that getPayload returns this message's payload.
      data = new DataBuffer(getPayload()).readBytes();
   }
}
