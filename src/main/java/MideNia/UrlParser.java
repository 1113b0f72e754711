/*
 * Splits a URL's raw query at each '&' into ordered key/value pairs, each half URL-decoded as
 * UTF-8.
 */
package MideNia;

import java.net.URI;
import java.net.URISyntaxException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

/**
 * Reads the query parameters of a URL, URL-decoded, in order.
 */
public class UrlParser {

	protected String url;

	public UrlParser(String url) {
		this.url = url;
	}

	public ArrayList<QueryParam> parse() throws URISyntaxException {
		ArrayList<QueryParam> params = new ArrayList<>();
		// Decoding after splitting keeps an encoded '&' or '=' inside a value; a URL with no query
		// gives an empty list.
		String query = new URI(url).getRawQuery();
		for (String part : query == null ? new String[0] : query.split("&")) {
			if (part.isEmpty())
				continue;
			// Without '=' the whole part is the key: 'a' gives key 'a' and value ''.
			int i = part.indexOf('=');
			QueryParam p = new QueryParam();
			p.key = URLDecoder.decode(i < 0 ? part : part.substring(0, i), StandardCharsets.UTF_8);
			p.value = i < 0 ? "" : URLDecoder.decode(part.substring(i + 1), StandardCharsets.UTF_8);
			params.add(p);
		}
		return params;
	}
}
