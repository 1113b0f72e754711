package MideNia;

import java.math.BigDecimal;

/**
 * Converts between text and BigDecimal for the aggregates.
 */
public final class DecimalUtil {

	private DecimalUtil() {
	}

	/** The number in the text, or the default for null, blank or text that is not a number. */
	public static BigDecimal toDecimal(String s, BigDecimal def) {
		if (s == null || s.trim().isEmpty())
			return def;
		try {
			// Trimmed because BigDecimal rejects spaces: " 1.5 " gives 1.5.
			return new BigDecimal(s.trim());
		} catch (NumberFormatException e) {
			return def;
		}
	}

	/** The plain text of the number, without an exponent. */
	public static String toText(BigDecimal d) {
		// 1E+3 gives "1000", not "1E+3".
		return d.toPlainString();
	}
}
