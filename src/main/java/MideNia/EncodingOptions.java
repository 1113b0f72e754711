package MideNia;

/**
 * Options of the encoding of parsed values; DEFAULT holds the defaults.
 */
public class EncodingOptions {

	public static final EncodingOptions DEFAULT = new EncodingOptions();
}
