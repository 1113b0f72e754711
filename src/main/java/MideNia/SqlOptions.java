package MideNia;

/**
 * Options of a SqlBuilder; when enabled, constant expressions are written as their value.
 */
public class SqlOptions {

	/**
	 * Off by default, so constant expressions keep their written form.
	 */
	private boolean enabled;

	public boolean isEnabled() {
		return enabled;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}
}
