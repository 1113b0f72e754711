package MideNia;

/**
 * Looks a value up in a table given as text: rows separated by ';', columns by '='.
 * args = {table, result column, key column}, columns counted from 0; LOOKUP passes
 * {table, "1", "0"}, so "a=1;b=2" maps "b" to "2". A value that no row holds gives null.
 */
public class LookupHelper {

	public String lookup(String value, String[] args) throws DriverException {
		// The second argument of toInt is the value used when the text is no integer, so bad text
		// falls back to the LOOKUP columns.
		int result = StringUtils.toInt(args[1], 1);
		int key = StringUtils.toInt(args[2], 0);
		for (String row : StringUtils.split(args[0], ";")) {
			String[] cols = StringUtils.split(row, "=");
			// A row too short to hold both columns is skipped. The key cell is trimmed before
			// comparing, but the value is compared as given.
			if (cols.length > Math.max(result, key) && cols[key].trim().equals(value))
				return cols[result].trim();
		}
		return null;
	}
}
