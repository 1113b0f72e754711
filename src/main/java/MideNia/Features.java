package MideNia;

import java.util.BitSet;

/**
 * Numbered features of the engine that a caller turns on; all are off at first.
 */
public class Features {

	/**
	 * Static, so turning a feature on affects every user of this class in the class loader.
	 */
	private static final BitSet enabled = new BitSet();

	public static boolean isEnabled(int feature) {
		return enabled.get(feature);
	}

	public static void setEnabled(int feature, boolean on) {
		enabled.set(feature, on);
	}
}
