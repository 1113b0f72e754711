package MideNia;

import java.util.Hashtable;

/**
 * The security provider's options: "Name=value" sets one, "Name" reads it back.
 */
public class SecurityOptions {

	protected Hashtable options = new Hashtable();
	protected int provider;

	public String config(String setting) {
		// Split at the first "=", so a value may itself contain "=".
		int i = setting.indexOf('=');
		if (i < 0)
			return (String) options.get(StringUtils.toLowerCase(setting));
		options.put(StringUtils.toLowerCase(setting.substring(0, i)), setting.substring(i + 1));
		return null;
	}

	public void setProvider(int provider) {
		this.provider = provider;
	}
}
