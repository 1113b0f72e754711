package MideNia;

import java.util.Hashtable;

/**
 * The settings of an OAuth sign-in: client, authorization URL, grant type, redirect URL, and the
 * parameters of the sign-in URL.
 */
public class OAuthConfig {

	protected String clientId;
	protected String clientSecret;
	protected String authorizeUrl;
	protected String version;
	protected String grantType = "authorization_code";
	protected String redirectUrl;
	protected String stateValue;
	/** Null for the standard query; "" for none. */
	protected String queryString;
	protected boolean callbackEnabled;
	protected Hashtable parameters = new Hashtable();
	protected Hashtable extraParameters = new Hashtable();

	/**
	 * The client (oauthclientid, oauthclientsecret), authorization URL (authorize_url) and version of
	 * the call; a local callback is enabled when InitiateOAuth is set and not OFF.
	 */
	public static OAuthConfig create(CallContext context) throws DriverException {
		OAuthConfig c = new OAuthConfig();
		c.clientId = context.getInput("oauthclientid");
		c.clientSecret = context.getInput("oauthclientsecret");
		c.authorizeUrl = context.getInput("authorize_url");
		c.version = context.getInput("version");
		String initiate = context.getInput("InitiateOAuth");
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
}
