/*
 * Callback interface that extends Nameable. Its methods hand a handler ints, strings, boolean flag
 * arrays, five strings with a flag, or a byte blob tagged with order, line and sequence numbers.
 * All return nothing, and no behaviour is defined here.
 */
package MideNia;

public interface ResponseHandler2  extends Nameable
{
	public abstract void addIntString(int number, String text);

	public abstract void putStringIntString(String name, int number, String text);

	public abstract void putIntString(int setId, String value);

   public abstract void putInt(int value);

   public abstract void putIntStr(int value, String str);

   public abstract void putStrStr(String setName, String value);

	public abstract void putIntStrStr(int setId, String operation, String value);

	public abstract void putStrFlags(String name, boolean[] flags);

	public abstract void putFiveStringsFlag(String first, String second, String third, String fourth, String fifth, boolean flag);

	public abstract void setStrIntStr(String name, int value, String text);

	public abstract void putIntOnly(int value);

   /**
    * lineId is a long, whereas the other numeric ids in this interface are ints.
    */
   public abstract void putBlob(int orderId,long lineId,int no,byte[] bytes);

}
