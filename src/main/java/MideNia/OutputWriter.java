/*
 * Declares the write callbacks an output sink must implement. They cover named strings, key and
 * value pairs, tags, attributes, order-id lists and binary payloads, some paired with boolean flag
 * arrays. Each returns nothing, and the interface defines no behaviour of its own.
 */
package MideNia;

public interface OutputWriter
{
	public abstract void writeBooleans(String name, int number, boolean[] flags);

	public abstract void writeOrderIds(String name, int number, String value, int[] ids, String[] firstValues, String[] secondValues, String[] thirdValues);

   public abstract void writeValue(String ser, int orderId, String value);

	public abstract void writeString(String name, String value);

	public abstract void writeBytes(String name, String key, byte[] bytes);

	public abstract void setStringPair(String key, String value);

	public abstract void writeBinary(String key, String binName, String recName, byte[] bytes, boolean[] bools);

	public abstract void writeBinaryFlag(String key, String binName, String recName, byte[] bytes, boolean[] bools);

	public abstract void writeRaw(String name, String txnCode, String key, byte[] bytes);

	public abstract void writeName(String name1, String name2);

	public abstract void writeTag(String key, String tag);

   public abstract void writeFlag(String key, String tag, boolean[] bools);

	public abstract void writeEnd(String key, String value);

	public abstract void writeAttribute(String key, int orderId, String value, String endOption);

   /**
    * Declared without abstract, but like every interface method here it is implicitly public and
    * abstract.
    */
   public void writeQuery(String tag, String key, String field0, String field1, String field2, boolean[] prefix, boolean[] suffix, String[] txnCodes, String endOption);

	public abstract void writeCounts(String docId, int countryId, String billTo, int[] sendIds, boolean[] readIds);

   public abstract void writeIndexed(String key, String childKey, int index);
}
