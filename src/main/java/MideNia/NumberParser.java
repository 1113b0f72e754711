package MideNia;

/**
 * Parses the numeric arguments of the scalar functions.
 */
public final class NumberParser {

	private NumberParser() {
	}

	/** Parses the text into out[0] as a float; false for null or text that is not a number. */
	public static boolean tryParse(String s, float[] out) {
		double[] d = new double[1];
		if (!tryParse(s, d))
			return false;
		// The narrowing may lose digits, and a double beyond float range becomes infinity.
		out[0] = (float) d[0];
		return true;
	}

	/** Parses the text into out[0]; false for null or text that is not a number. */
	public static boolean tryParse(String s, double[] out) {
		if (s == null)
			return false;
		try {
			// Surrounding spaces are trimmed. Double.parseDouble also accepts "NaN", "Infinity"
			// and exponent forms such as "1e3".
			out[0] = Double.parseDouble(s.trim());
			return true;
		} catch (NumberFormatException e) {
			return false;
		}
	}

	/** Throws the error of a function argument that is not a number. */
	public static void reportInvalid(String function, String value) throws DriverException {
		// Always throws; {0} in the pattern is filled with the value.
		throw ErrorBuilder.create(function, "The value '{0}' is not a valid number.", value);
	}
}
