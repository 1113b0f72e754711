/*
 * Message patterns that format fills through MessageFormat, so UPSERT.format("t") gives "Upsert
 * (t)".
 */
package MideNia;

import java.text.MessageFormat;

/**
 * Message patterns, filled with MessageFormat.
 */
public enum Messages {
	UPSERT("Upsert ({0})");

	private final String pattern;

	Messages(String pattern) {
		this.pattern = pattern;
	}

	public String format(Object... args) {
		return MessageFormat.format(pattern, args);
	}
}
