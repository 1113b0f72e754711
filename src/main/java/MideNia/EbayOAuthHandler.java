/*
 * Builds the authorization URL for an eBay sign-in in one of two ways. With UseOAuth set, it sends
 * an authorization-code request carrying a redirect name and a scope list. Otherwise it uses an
 * implicit flow: it first calls the Trading API GetSessionID operation, then packs the returned
 * session id and a random state into the return parameters. buildAuthorizationUrl drives both
 * paths and replaces the call's output with a single url value. fetchSessionId registers this
 * handler as the XML parser's listener, and hasError, errorLog and lineCount carry the state
 * logMessage uses to collect error text from a failed response before it is thrown.
 */
package MideNia;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Hashtable;

public class EbayOAuthHandler extends BaseAuthProcessor implements RequestHandler, ColumnMarker {

    /**
     * One shared generator for state values, so each call does not have to seed its own
     * SecureRandom.
     */
    private static final SecureRandom STATE_RANDOM = new SecureRandom();

    /**
     * Set only inside fetchSessionId, just before the Errors section of a failed response is
     * parsed, and cleared before each response is examined.
     */
    private boolean hasError;
    /**
     * Never reset, so message numbering continues across calls on the same instance.
     */
    private int lineCount = 0;
    private StringBuilder errorLog;

    @Override
    public void onRecords(ArrayList<ResultItem> records) throws DriverException {
        // not used by this handler
    }

    /**
     * Increments lineCount on every call, but appends "N. <LongMessage>" from the first output row
     * only while hasError is set; errorLog is created just before that flag is raised.
     */
    @Override
    public void logMessage(CallContext context) throws DriverException {
        lineCount++;
        if (hasError) {
            this.errorLog.append(lineCount)
                         .append(". ")
                         .append(context.getOutput().getValueAt("LongMessage", 0));
        }
    }

    @Override
    public void buildAuthorizationUrl(CallContext context) throws DriverException {
        // Runs the inherited configure step before any input is read or the OAuth config is
        // created.
        configure(context);
        // UseOAuth defaults to false when the input is missing, which selects the implicit flow.
        boolean useOAuth = StringUtils.toBoolean(context.getInput("UseOAuth"), false);
        OAuthConfig config = OAuthConfig.create(context);
        configureOAuthCallback(config);

        if (useOAuth) {
            setRedirectAndScope(context, config);
        } else {
            configureImplicitFlow(context, config);
        }

        String url = OAuthHelper.getAuthorizationUrl(config, context, true);
        // Clears every earlier output value so the pushed row carries only the url.
        context.getOutput().removeValue("*");
        context.setOutput("url", url);
        context.pushOutput();
    }

    private void setRedirectAndScope(CallContext context, OAuthConfig config) throws DriverException {
        Hashtable oauthParams = config.getParameters();
        oauthParams.put("redirect_uri", context.getInput("RuName"));

        // The scope comes from the call input, then from the connection's scope property, then
        // from the fixed default list, which is space-separated as OAuth expects.
        String scope = context.getInput("scope");
        if (StringUtils.isNullOrEmpty(scope)) {
            ConnectionInfo connection = (ConnectionInfo) context.getObject("connection");
            // Default eBay API scopes
            String defaultScopes = "https://api.ebay.com/oauth/api_scope " +
                    "https://api.ebay.com/oauth/api_scope/sell.marketing.readonly " +
                    "https://api.ebay.com/oauth/api_scope/sell.marketing " +
                    "https://api.ebay.com/oauth/api_scope/sell.inventory.readonly " +
                    "https://api.ebay.com/oauth/api_scope/sell.inventory " +
                    "https://api.ebay.com/oauth/api_scope/sell.account.readonly " +
                    "https://api.ebay.com/oauth/api_scope/sell.account " +
                    "https://api.ebay.com/oauth/api_scope/sell.fulfillment.readonly " +
                    "https://api.ebay.com/oauth/api_scope/sell.fulfillment " +
                    "https://api.ebay.com/oauth/api_scope/sell.analytics.readonly";
            scope = StringUtils.coalesce(connection.getProperty("scope"), defaultScopes);
        }
        oauthParams.put("scope", scope);
        config.setGrantType("authorization_code");
    }

    private void configureImplicitFlow(CallContext context, OAuthConfig config) throws DriverException {
        // Runs first because the session id is read back from the context output further down; an
        // absent value becomes an empty string.
        fetchSessionId(context);
        config.setVersion(context.getInput("version"));
        config.setAuthorizeUrl(context.getInput("authorize_url"));
        config.setGrantType("implicit");
        config.setStateValue(newStateValue());

        Hashtable params = new Hashtable<>();
        String sessionId = StringUtils.coalesce(context.getOutput().getValue("sessionid"), "");
        params.put("SessID", sessionId);
        params.put("RUName", context.getInput("RuName"));

        // The state is read back from the config parameters after setStateValue, so the return
        // parameters carry the same value the config holds.
        String state = StringUtils.asString(config.getParameters().get("state"));
        // The state is URL-encoded only when the callback URL begins with that fixed prefix;
        // otherwise it is appended as is.
        boolean isNoAppCallback = StringUtils.startsWith(config.getCallbackUrl(), "https://oauth.provider.example/oauth/", true);

        StringBuffer ruParams = new StringBuffer();
        ruParams.append("access_token=ABC123&sessionid=").append(sessionId).append("&state=")
                .append(isNoAppCallback ? StringUtils.urlEncode(state) : state);
        params.put("ruparams", ruParams.toString());

        config.setExtraParameters(params);
        // Clears the query string so that only the parameters set here describe the implicit
        // request.
        config.setQueryString("");
    }

    /**
     * Encodes 32 random bytes as unpadded URL-safe Base64, which gives 43 characters, since 44
     * padded characters minus one "=" leaves 43.
     */
    private static String newStateValue() {
        byte[] bytes = new byte[32];
        STATE_RANDOM.nextBytes(bytes);
        return Base64.getUrlEncoder().withoutPadding().encodeToString(bytes);
    }

    private void fetchSessionId(CallContext context) throws DriverException {
        String apiName = "GetSessionID";

        // These settings select the GetSessionID call and the Trading API base URL; toXmlRequest
        // below is given the same settings object.
        settings.setValue("query:table", apiName);
        settings.setValue("callname", apiName);
        settings.setValue("statement", "storedprocedure");
        settings.setValue("BaseUrlType", "TradingApiUrl");

        HttpRequest request = new HttpRequest(context.getConnection(), ApiHelper.getRequestOptions(context));
        request.setHeader("X-EBAY-API-CALL-NAME", apiName);
        request.setHeader("X-EBAY-API-COMPATIBILITY-LEVEL", "967");

        // Fails before any request is sent when DevId is absent, because it is required for the
        // developer header.
        if (StringUtils.isNullOrEmpty(context.getInput("devid"))) {
            throw ErrorFactory.create("Parameter {0} is missing from the connection string.", "DevId");
        }

        request.setHeader("X-EBAY-API-DEV-NAME", context.getInput("devid"));
        request.setHeader("X-EBAY-API-APP-NAME", context.getInput("oauthclientid"));
        request.setHeader("X-EBAY-API-CERT-NAME", context.getInput("oauthclientsecret"));
        request.setHeader("X-EBAY-API-SITEID", context.getInput("siteid"));
        request.setContentType("application/soap+xml");
        request.setPath(settings.getValue("TradingApiUrl"));

        Hashtable params = new Hashtable<>();
        ConnectionBase connection = (ConnectionBase) context.getObject("connection");
        params.put("RuName", new FilterValue("RuName", ApiHelper.getPropertyValue(connection, "RuName")));

        RequestSender sender = null;
        // The sender is closed in the finally block whether the call succeeds, the parse fails or
        // an error is thrown.
        try {
            sender = new RequestSender(request);
            sender.setPostData(this.toXmlRequest(this.settings, params));

            XmlWriter writer = new XmlWriter();
            String responseXml = writer.send(sender);

            XmlParser parser = new XmlParser(context);
            parser.setResponseInfo(sender.getResponseInfo());
            parser.setListener(this);

            String xpathPrefix = "/" + apiName + "Response/";
            this.hasError = false;

            // A failure is detected by a plain substring test for the Ack element; the Errors
            // section is then parsed to collect numbered messages, and the collected text is
            // thrown.
            if (responseXml.contains("<Ack>Failure</Ack>")) {
                this.hasError = true;
                this.errorLog = new StringBuilder();
                parser.parse(responseXml, xpathPrefix + "Errors");
                throw ErrorFactory.create("Error : " + this.errorLog.toString());
            }

            // Reached only when the response is not a failure; it parses from the response root.
            parser.parse(responseXml, xpathPrefix);
        } finally {
            if (sender != null) {
                sender.close();
            }
        }
    }

    @Override
    public String getDescription() {
        return null;
    }
}
