package MideNia;

/**
 * A text that may be unset; unset it is "" of length 0.
 */
public class StateField {

	protected String value = "";

	public void set(String value) {
		// Null is stored as "", so get never gives null.
		this.value = StringUtils.coalesce(value, "");
	}

	public String get() {
		return value;
	}

	public void clear() {
		value = "";
	}

	public int getLength() {
		return value.length();
	}
}
