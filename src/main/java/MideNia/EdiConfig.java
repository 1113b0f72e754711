package MideNia;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * EDI settings of one standard, read from a properties file that ships with the classes; each
 * line is <standard>.<setting>=<value>.
 */
public class EdiConfig {

	private final String standard;
	private final Properties settings = new Properties();

	/** Reads the settings from the resource path + fileName, beside this class. */
	public EdiConfig(String path, String standard, String fileName) {
		this.standard = standard;
		// A path that does not start with '/' is relative to this class's package.
		try (InputStream in = EdiConfig.class.getResourceAsStream(path + fileName)) {
			if (in == null)
				throw new IOException("EDI settings file not found: " + path + fileName);
			settings.load(in);
		} catch (IOException e) {
			// Every IOException, a missing file included, becomes an IoException, so the
			// constructor declares none.
			throw new IoException(e);
		}
	}

	/** The value of a setting of this standard (element, segment, component, repetition), or null. */
	public String getSetting(String name) {
		// The key is the standard, a dot and the name: standard "std" and name "element" read
		// "std.element".
		return settings.getProperty(standard + "." + name);
	}
}
