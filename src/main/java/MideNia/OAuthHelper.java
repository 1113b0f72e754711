package MideNia;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Builds the sign-in URL of an OAuth configuration.
 */
public class OAuthHelper {

	/**
	 * The authorization URL with, unless the query string is set, the standard parameters
	 * (client_id, redirect_uri, response_type "code", or "token" for the implicit grant, state, then
	 * the configuration's parameters over them), the given query string, then the extra parameters;
	 * values URL-encoded when encode is set.
	 */
	public static String getAuthorizationUrl(OAuthConfig config, CallContext context, boolean encode) {
		Map<Object, Object> query = new LinkedHashMap<>();
		// A set query string, even "", takes the place of all the standard parameters; the extra
		// ones still follow.
		if (config.queryString == null) {
			query.put("client_id", config.clientId);
			query.put("redirect_uri", config.redirectUrl);
			query.put("response_type", "implicit".equals(config.grantType) ? "token" : "code");
			query.put("state", config.stateValue);
			// An entry with the same name replaces the standard value but keeps the standard
			// value's place in the order.
			query.putAll(config.parameters);
		}
		query.putAll(config.extraParameters);
		// The query string comes first, then each entry joined with '&'. Entries with a null value
		// are left out.
		StringBuilder b = new StringBuilder(StringUtils.coalesce(config.queryString, ""));
		for (Map.Entry<Object, Object> e : query.entrySet())
			if (e.getValue() != null)
				b.append(b.length() > 0 ? "&" : "").append(e.getKey()).append('=')
						.append(encode ? StringUtils.urlEncode(e.getValue().toString()) : e.getValue());
		String url = StringUtils.coalesce(config.authorizeUrl, "");
		// Adds '&' when the URL already has a query: a URL ending in "?x=1" gets "&client_id=c".
		// With nothing to add, the URL is returned as is.
		return b.length() == 0 ? url : url + (url.contains("?") ? "&" : "?") + b;
	}
}
