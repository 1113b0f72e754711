package MideNia;

import java.util.Vector;

/**
 * Resolves the keywords of a template.
 */
public interface Resolver {

	Vector resolve(String keyword) throws DriverException;

	String resolveDefault(String keyword, String defaultValue) throws DriverException;

	String[] getKeys();

	String getSuffix();
}
