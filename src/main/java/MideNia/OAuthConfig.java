package MideNia;

import com.fasterxml.jackson.databind.JsonNode;
import java.util.Hashtable;

/**
 * The settings of an OAuth sign-in: client, authorization URL, grant type, redirect URL, and the
 * parameters of the sign-in URL; for a connection also the token URL and scope, and its access token,
 * which it gets from the token URL (with the refresh token, else by the client credentials).
 */
public class OAuthConfig {

	protected String clientId;
	protected String clientSecret;
	protected String authorizeUrl;
	protected String version;
	/**
	 * Used unless setGrantType changes it; OAuthHelper asks for a token instead of a code only for
	 * "implicit".
	 */
	protected String grantType = "authorization_code";
	protected String redirectUrl;
	protected String stateValue;
	/** Null for the standard query; "" for none. */
	protected String queryString;
	protected boolean callbackEnabled;
	protected Hashtable parameters = new Hashtable();
	protected Hashtable extraParameters = new Hashtable();
	protected String tokenUrl;
	protected String scope;
	protected String accessToken;
	protected String refreshToken;
	/** When the access token expires; one that is set by hand does not. */
	protected long expiresAt = Long.MAX_VALUE;
	protected ConnectionSettings settings = new ConnectionSettings();

	/** The settings a connection hands on to its OAuth configuration. */
	protected static final String[] NAMES = { "OAuthClientId", "OAuthClientSecret", "OAuthAccessToken", "OAuthRefreshToken",
			"OAuthAuthorizationUrl", "OAuthAccessTokenUrl", "Scope" };

	/** A configuration for a connection (the owner); the listener and handler are not needed for the grants. */
	public OAuthConfig(Object listener, Object handler, Object owner) {
	}

	/**
	 * The client (oauthclientid, oauthclientsecret), authorization URL (authorize_url) and version of
	 * the call; a local callback is enabled when InitiateOAuth is set and not OFF.
	 */
	public static OAuthConfig create(CallContext context) throws DriverException {
		// Other fields keep their defaults; the token URL and scope come only from setEndpoints or
		// handle.
		OAuthConfig c = new OAuthConfig(null, null, null);
		c.clientId = context.getInput("oauthclientid");
		c.clientSecret = context.getInput("oauthclientsecret");
		c.authorizeUrl = context.getInput("authorize_url");
		c.version = context.getInput("version");
		String initiate = context.getInput("InitiateOAuth");
		// Any value that is not empty and not OFF, in any case, turns the callback on.
		c.callbackEnabled = !StringUtils.isNullOrEmpty(initiate) && !initiate.equalsIgnoreCase("OFF");
		return c;
	}

	public boolean isCallbackEnabled() {
		return callbackEnabled;
	}

	public void setRedirectUrl(String url) {
		redirectUrl = url;
	}

	public String getCallbackUrl() {
		return redirectUrl;
	}

	/** The standard parameters; an entry here wins over the default of its name. */
	public Hashtable getParameters() {
		return parameters;
	}

	public void setGrantType(String grantType) {
		this.grantType = grantType;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public void setAuthorizeUrl(String url) {
		authorizeUrl = url;
	}

	public void setStateValue(String state) {
		stateValue = state;
	}

	/** Parameters added after the standard ones. */
	public void setExtraParameters(Hashtable params) {
		extraParameters = params;
	}

	public void setQueryString(String query) {
		queryString = query;
	}

	public void setEndpoints(String authorizeUrl, String tokenUrl, String scope) {
		this.authorizeUrl = authorizeUrl;
		this.tokenUrl = tokenUrl;
		this.scope = scope;
	}

	public ConnectionSettings getSettings() {
		return settings;
	}

	public boolean canHandle(ConfigProperty p) {
		// Only the names in NAMES; handle switches on their lower-case forms.
		return StringUtils.contains(NAMES, p.getName(), true);
	}

	/** Reads (no value) or sets one of NAMES, "" after a set; another name (LogLevel) is taken and ignored. */
	public String handle(ConfigProperty p) {
		String old = null, v = p.getValue();
		// A property with no value is a read: it returns the current value and changes nothing.
		boolean set = !p.isEmpty();
		switch (StringUtils.toLowerCase(p.getName())) {
		case "oauthclientid": old = clientId; clientId = set ? v : old; break;
		case "oauthclientsecret": old = clientSecret; clientSecret = set ? v : old; break;
		// An access token set by hand never expires, so refresh without force keeps it.
		case "oauthaccesstoken": old = accessToken; accessToken = set ? v : old; expiresAt = set ? Long.MAX_VALUE : expiresAt; break;
		case "oauthrefreshtoken": old = refreshToken; refreshToken = set ? v : old; break;
		case "oauthauthorizationurl": old = authorizeUrl; authorizeUrl = set ? v : old; break;
		case "oauthaccesstokenurl": old = tokenUrl; tokenUrl = set ? v : old; break;
		case "scope": old = scope; scope = set ? v : old; break;
		}
		// A set returns "". A read returns the current value, which is null when unset or for a
		// name the switch lacks.
		return set ? "" : old;
	}

	/** True when a token can be had: a client or an access token is given. */
	public boolean isActive() {
		return !StringUtils.isNullOrEmpty(clientId) || !StringUtils.isNullOrEmpty(accessToken);
	}

	/** True when there is a token to refresh or use: an access or a refresh token. */
	public boolean hasToken() {
		return !StringUtils.isNullOrEmpty(accessToken) || !StringUtils.isNullOrEmpty(refreshToken);
	}

	/**
	 * Gets a new access token from the token URL, with the refresh token, else by the client
	 * credentials; without force only when there is none or it has expired. A refused grant throws IoException.
	 */
	public void refresh(boolean force) {
		// Without force, a token is kept until it expires; a token with no expiry is always kept.
		if (!force && !StringUtils.isNullOrEmpty(accessToken) && System.currentTimeMillis() < expiresAt)
			return;
		// A request of its own, not bound to a connection; only the token URL and content type are
		// set.
		HttpRequest request = new HttpRequest(null, new Hashtable());
		request.setPath(tokenUrl);
		request.setContentType("application/x-www-form-urlencoded");
		RequestSender sender = new RequestSender(request);
		// Uses the refresh token when there is one, else the client credentials grant. Every value
		// is URL-encoded, and a null value goes as empty.
		sender.setPostData((StringUtils.isNullOrEmpty(refreshToken) ? "grant_type=client_credentials"
				: "grant_type=refresh_token&refresh_token=" + encode(refreshToken)) + "&client_id=" + encode(clientId)
				+ "&client_secret=" + encode(clientSecret) + "&scope=" + encode(scope));
		JsonNode reply;
		try {
			sender.send("POST");
			// A reply that is not JSON throws before the status is checked, and leaves as an
			// IoException with code 0.
			reply = PagedRequest.read(sender.getResponseText());
		} catch (DriverException e) {
			throw new IoException(e);
		} finally {
			// Closed whether the send and the read succeed or fail.
			sender.close();
		}
		// A status other than 200, or a reply without access_token, throws and leaves the old
		// tokens as they were.
		if (sender.getStatusCode() != 200 || !reply.hasNonNull("access_token"))
			throw new IoException(sender.getStatusCode(), "The token request failed: " + sender.getResponseText());
		accessToken = reply.get("access_token").asText();
		// expires_in is in seconds, so 3600 gives now plus 3,600,000 ms. A reply without it gives
		// a token that never expires.
		expiresAt = reply.has("expires_in") ? System.currentTimeMillis() + 1000 * reply.get("expires_in").asLong() : Long.MAX_VALUE;
		// Replaced only when the reply sends a new one; otherwise the old refresh token stays for
		// the next refresh.
		if (reply.hasNonNull("refresh_token"))
			refreshToken = reply.get("refresh_token").asText();
	}

	/** The access token, got first when there is none. */
	public String getToken() {
		// Only a missing token is fetched here; an expired one is still returned.
		if (StringUtils.isNullOrEmpty(accessToken))
			refresh(true);
		return accessToken;
	}

	private static String encode(String value) {
		// Null becomes "", so a missing secret or scope is sent as an empty parameter.
		return StringUtils.urlEncode(StringUtils.coalesce(value, ""));
	}
}
