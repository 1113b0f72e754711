package MideNia;

import java.io.IOException;
import java.io.InputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HexFormat;

/**
 * Helpers for requests: URLs, paths and the sources of scripts.
 */
public class HtmlUtils {

	/** The comma list of SSL protocols. */
	public static String[] parseProtocols(String protocols) {
		return StringUtils.split(protocols, true, ",", true);
	}

	/** The path of the request being served, "" when there is none. */
	public static String getBaseUrl() {
		HttpContext r = RequestHolder.current();
		// Empty when no request is being served or the request has no path.
		return r == null || r.getRequest() == null ? "" : StringUtils.coalesce(r.getRequest().getPath(), "");
	}

	/** The URL of the request being served, else the target. */
	public static String buildRequestUrl(String target) {
		return StringUtils.coalesce(getBaseUrl(), target);
	}

	/** A qualified field ("prefix:name") stands as given; others give null. */
	public static String resolveField(String field) {
		// indexOf > 0, so a colon in the first position gives null: "a:b" stands, ":b" does not.
		return field.indexOf(':') > 0 ? field : null;
	}

	/** Moves the "?a=1&b=2" query of a path into the input, URL-decoded, and returns the path. */
	public static String resolvePath(String path, RequestInput input) {
		int q = path.indexOf('?');
		if (q < 0)
			return path;
		for (String pair : StringUtils.split(path.substring(q + 1), true, "&", true)) {
			int e = pair.indexOf('=');
			// Name and value decode separately, so an encoded '=' or '&' stays inside them, and
			// '+' becomes a space. A pair with no '=' adds its name with "": "a=1&b" adds a=1 and
			// b="".
			input.addValue(decode(e < 0 ? pair : pair.substring(0, e)), e < 0 ? "" : decode(pair.substring(e + 1)));
		}
		return path.substring(0, q);
	}

	private static String decode(String s) {
		return URLDecoder.decode(s, StandardCharsets.UTF_8);
	}

	/** The text of the script of that name in the table "scripts" of the database at settings.dsn. */
	public static String readDatabaseSource(RequestContext context, String path) throws DriverException {
		// The query is not part of the script's name.
		String name = path.indexOf('?') < 0 ? path : path.substring(0, path.indexOf('?'));
		try (java.sql.Connection c = DriverManager.getConnection(context.settings.dsn);
				PreparedStatement s = c.prepareStatement("SELECT source FROM scripts WHERE name = ?")) {
			s.setString(1, name);
			// The result set closes when its statement closes.
			ResultSet r = s.executeQuery();
			if (r.next())
				return r.getString(1);
			// With no row, read is given null and throws the not-found error.
			return read(null, name);
		} catch (SQLException e) {
			throw new DriverException("rsb:load", "Could not read the script " + name + ": " + e.getMessage());
		}
	}

	/** The text of an entry of a jar, given as "file.jar!/entry", read through the jar's JarClassLoader. */
	public static String readJarSource(String path) throws DriverException {
		int i = path.indexOf("!/");
		InputStream in = null;
		try {
			// A path without "!/", or a jar that fails to open, leaves in null, so the not-found
			// error follows.
			if (i >= 0)
				in = JarClassLoader.getLoader(path.substring(0, i)).getResourceAsStream(path.substring(i + 2));
		} catch (Exception e) {
			// an unreadable jar holds no script
		}
		return read(in, path);
	}

	/** The text of a class-path resource. */
	public static String readResourceSource(String path) throws DriverException {
		// Class-loader names have no leading slash, so one is removed: "/scripts/x" looks up
		// "scripts/x".
		return read(HtmlUtils.class.getClassLoader().getResourceAsStream(path.replaceFirst("^/", "")), path);
	}

	private static String read(InputStream in, String path) throws DriverException {
		if (in == null)
			throw new DriverException("rsb:load", "Could not find the script " + path + ".");
		// The stream is closed after reading, also when reading fails.
		try (InputStream s = in) {
			return ByteUtils.toText(s.readAllBytes());
		} catch (IOException e) {
			throw new DriverException("rsb:load", "Could not read the script " + path + ": " + e.getMessage());
		}
	}

	public static String getFileName(String path) {
		// Either separator counts: "a\\b/c.txt" gives "c.txt". With no separator, -1 + 1 = 0 keeps
		// the whole path.
		return path.substring(Math.max(path.lastIndexOf('/'), path.lastIndexOf('\\')) + 1);
	}

	/** The prefix and name of "prefix:name#n"; null for an empty name. */
	public static ColumnDetail parseColumn(String column) {
		if (StringUtils.isNullOrEmpty(column))
			return null;
		ColumnDetail d = new ColumnDetail();
		// The part from '#' on is dropped before the prefix is read: "p:n#2" gives prefix p and
		// name n. With no colon, the prefix is null and the name is the whole text.
		int h = column.indexOf('#');
		String c = h < 0 ? column : column.substring(0, h);
		int p = c.indexOf(':');
		d.prefix = p < 0 ? null : c.substring(0, p);
		d.name = c.substring(p + 1);
		return d;
	}

	public static String toHex(byte[] bytes) {
		// Lowercase with no separators: bytes 0x0A, 0xFF give "0aff".
		return HexFormat.of().formatHex(bytes);
	}

	/** True when the "options" comma list of the connection string names the option. */
	public static boolean hasOption(String option, RequestSettings settings) {
		// With no connection string there are no options to search.
		String options = settings.connectionString == null ? null : new PropertyMap(settings.connectionString).get("options");
		return StringUtils.contains(StringUtils.split(options, true, ",", true), option, true);
	}

	/** The name as an OData property name: each character other than a letter, digit or "_" becomes "_". */
	public static String escapeName(String name) {
		// \p{L} and \p{N} keep letters and digits of any script: "a-b c" gives "a_b_c".
		return name.replaceAll("[^\\p{L}\\p{N}_]", "_");
	}
}
