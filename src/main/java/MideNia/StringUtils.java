package MideNia;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.UUID;
import java.util.Vector;
import java.util.regex.Pattern;

/**
 * Null-safe text helpers shared by the whole package, one method per meaning.
 */
public final class StringUtils {

	private StringUtils() {
	}

	/** True for null or "". */
	public static boolean isNullOrEmpty(String s) {
		return s == null || s.isEmpty();
	}

	/** The first of the two that is neither null nor empty, else the second. */
	public static String coalesce(String s, String fallback) {
		// Null and "" both give the fallback, which may itself be null or empty.
		return isNullOrEmpty(s) ? fallback : s;
	}

	/** The object's text, null for null. */
	public static String asString(Object o) {
		return o == null ? null : o.toString();
	}

	public static boolean equalsIgnoreCase(String a, String b) {
		// Two nulls are equal; null against any text is not.
		return a == null ? b == null : a.equalsIgnoreCase(b);
	}

	public static boolean contains(String text, String part, boolean ignoreCase) {
		if (text == null || part == null)
			return false;
		// Lower-casing uses Locale.ROOT, so the result does not depend on the default locale of
		// the machine.
		return ignoreCase ? toLowerCase(text).contains(toLowerCase(part)) : text.contains(part);
	}

	/** True when the list holds the value. */
	public static boolean contains(String[] list, String value, boolean ignoreCase) {
		if (list == null)
			return false;
		// A null entry matches a null value in either mode.
		for (String s : list)
			if (ignoreCase ? equalsIgnoreCase(s, value) : (s == null ? value == null : s.equals(value)))
				return true;
		return false;
	}

	public static boolean startsWith(String s, String prefix, boolean ignoreCase) {
		// regionMatches gives false when the prefix is longer than s, so no length check is
		// needed.
		return s != null && prefix != null && s.regionMatches(ignoreCase, 0, prefix, 0, prefix.length());
	}

	public static boolean endsWith(String s, String suffix, boolean ignoreCase) {
		return s != null && suffix != null && s.length() >= suffix.length()
			&& s.regionMatches(ignoreCase, s.length() - suffix.length(), suffix, 0, suffix.length());
	}

	public static String toLowerCase(String s) {
		return s == null ? null : s.toLowerCase(Locale.ROOT);
	}

	/** The absolute, normalized form of a file path, with '/' as the separator. */
	public static String normalizePath(String path) {
		// A relative path is resolved against the working directory and ".." steps are removed.
		// Backslashes become '/', so Windows paths compare equal to others.
		return Paths.get(path).toAbsolutePath().normalize().toString().replace('\\', '/');
	}

	/** Splits at each literal delimiter, keeping empty fields; null gives null. */
	public static String[] split(String s, String delim) {
		return split(s, false, delim, false);
	}

	public static String[] split(String s, boolean trim, String delim, boolean skipEmpty) {
		if (s == null)
			return null;
		List<String> parts = new ArrayList<>();
		// The delimiter is quoted so "." or "|" match literally. The limit -1 keeps trailing empty
		// fields: "a,,", "," gives ["a", "", ""].
		for (String p : s.split(Pattern.quote(delim), -1)) {
			if (trim)
				p = p.trim();
			if (!skipEmpty || !p.isEmpty())
				parts.add(p);
		}
		return parts.toArray(new String[0]);
	}

	public static String join(String sep, List<?> items) {
		StringBuilder b = new StringBuilder();
		for (int i = 0; i < items.size(); i++)
			b.append(i > 0 ? sep : "").append(items.get(i));
		return b.toString();
	}

	/** Replaces each literal occurrence; null stays null. */
	public static String replace(String s, String from, String to) {
		return s == null ? null : s.replace(from, to);
	}

	/** Puts args[n] in place of each "{n}". */
	public static String format(String pattern, String... args) {
		String s = pattern;
		for (int i = 0; i < args.length; i++)
			s = s.replace("{" + i + "}", String.valueOf(args[i]));
		return s;
	}

	public static int toInt(String s, int def) {
		try {
			// Null text, text out of int range and "1.5" all give the default. Surrounding blanks
			// are allowed, so " 42 " gives 42.
			return Integer.parseInt(s.trim());
		} catch (RuntimeException e) {
			return def;
		}
	}

	public static boolean isInteger(String s) {
		try {
			Integer.parseInt(s.trim());
			return true;
		} catch (RuntimeException e) {
			return false;
		}
	}

	public static double toDouble(String s, double def) {
		try {
			// Text such as "1e3" or "NaN" parses as well.
			return Double.parseDouble(s.trim());
		} catch (RuntimeException e) {
			return def;
		}
	}

	public static String intToString(int i) {
		return Integer.toString(i);
	}

	/** "true" or "false" in any case; anything else gives the default. */
	public static boolean toBoolean(String s, boolean def) {
		// No trimming here, so " true" gives the default, unlike parseBoolean.
		if ("true".equalsIgnoreCase(s))
			return true;
		if ("false".equalsIgnoreCase(s))
			return false;
		return def;
	}

	/** Like toBoolean, but text that is not a boolean throws; null or "" gives the default. */
	public static boolean parseBoolean(String s, boolean def) throws NotBooleanException {
		// Only null and "" give the default. Blank text trims to "" and throws.
		if (isNullOrEmpty(s))
			return def;
		if ("true".equalsIgnoreCase(s.trim()))
			return true;
		if ("false".equalsIgnoreCase(s.trim()))
			return false;
		throw new NotBooleanException(s);
	}

	public static String toBooleanString(boolean b) {
		// Capitalised; toBoolean and parseBoolean read it back in any case.
		return b ? "True" : "False";
	}

	/** The error's message, or its text when it has none. */
	public static String errorMessage(Throwable e) {
		return e.getMessage() != null ? e.getMessage() : e.toString();
	}

	public static String stackTraceOf(Throwable e) {
		StringWriter w = new StringWriter();
		e.printStackTrace(new PrintWriter(w));
		return w.toString();
	}

	public static String getClassName(Object o) {
		return o.getClass().getSimpleName();
	}

	public static String urlEncode(String s) {
		// Form encoding: a space becomes "+", not "%20".
		return URLEncoder.encode(s, StandardCharsets.UTF_8);
	}

	/** The SHA-256 digest of the text, in hex. */
	public static String hash(String s) {
		try {
			StringBuilder b = new StringBuilder();
			// "%02x" writes each byte unsigned with two digits, so the result is always 64
			// characters.
			for (byte x : MessageDigest.getInstance("SHA-256").digest(s.getBytes(StandardCharsets.UTF_8)))
				b.append(String.format("%02x", x));
			return b.toString();
		} catch (NoSuchAlgorithmException e) {
			// Every Java platform must provide SHA-256, so this is not expected to happen.
			throw new IllegalStateException(e);
		}
	}

	/** A random 32-character hex text. */
	public static String uniqueSuffix() {
		// A UUID is 36 characters; removing its four hyphens leaves 32.
		return UUID.randomUUID().toString().replace("-", "");
	}

	/** Copies each name's values from one item to the other; with overwrite off only the names the other lacks. */
	public static void copyValues(ResultItem from, ResultItem to, boolean overwrite) throws DriverException {
		// With overwrite on, a name that has no values in from sets an empty list on to.
		for (String n : from.getNames())
			if (overwrite || to.getValueCount(n) == 0) {
				// A new list for each name, so the two items never share storage.
				Vector v = new Vector();
				for (int i = 0; i < from.getValueCount(n); i++)
					v.add(from.getValueAt(n, i));
				to.setValues(n, v);
			}
	}
}
