package MideNia;

import java.util.Arrays;
import java.util.Vector;

/**
 * Splits the data of a record into its items; the data of a record is one item.
 */
public class ItemsParser {

	/** The items of data[offset, offset + length): none when length is 0 or less. */
	public static Vector parse(byte[] data, int offset, int length, IBuffer pool) {
		Vector items = new Vector();
		if (length > 0)
			items.add(Arrays.copyOfRange(data, offset, offset + length));
		return items;
	}
}
