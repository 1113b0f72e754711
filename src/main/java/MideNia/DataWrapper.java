/*
 * BaseRecord that pairs a key with data and fixes the record type at 4.
 */
package MideNia;

public class DataWrapper extends BaseRecord
{
	public DataWrapper(Object key, Object data)
	{
		super(key, data);
		setType(4);
	}
}
