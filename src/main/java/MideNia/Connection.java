/*
 * Parses a connection string into properties and builds a transport, a request sender and an
 * executor for each instance. It also applies process-wide settings from those properties, falling
 * back to DefaultSettings. openRequest builds a RequestContext for each call, adds the HTTP method
 * and user agent when RequestHolder has a current request, then copies proxy and SSL options and
 * the connection string into its settings. Many settings and tables are static, so every instance
 * shares and overwrites them. release closes the transport and drops the client, and finalize
 * calls it.
 */
package MideNia;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

/**
 * Holds the connection settings and opens requests.
 */
public class Connection {

	/**
	 * Set this property to true to use the native Java caller.
	 */
	public static boolean useNativeJavaCaller = false;
	public static String appName = "";
	public static String userAgent = "";

	public static String serverName = "";
	public static String databaseName = "";
	public static String userName = "";
	public static String password = "";
	public static String authScheme = "";
	public static String sslMode = "";

	public static String serviceUrl = "";
	public static boolean parseQueryStringForPost = true;

	private static Set typeSet = null;

	private File[] tempFiles = null;

	public static String platform = "Java";

	private String connectionString = null;
	private String dsn = null;
	private RequestSender httpClient = null;
	private Transport transport = null;
	private String sno = "INVALID_UNDEFINED_SNO";
	private int state = 0;
	private Executor executor = null;

	private static Hashtable registry = new Hashtable();
	private static Vector serviceTypes = new Vector();
	private static Vector recordSets = new Vector();
	private static Vector columnTypes = new Vector();

	/**
	 * Instantiates a Connection.
	 * 
	 * @param connectionString
	 *            Connection string specifying the connection's properties.
	 * @param defaultNS
	 *            The defaultNS of the connection.
	 * @throws DriverException
	 *             The exception thrown.
	 */
	public Connection(String connectionString, String defaultNS) throws DriverException {

		// A null connection string becomes empty, so PropertyMap and later readers always get a
		// string.
		if (connectionString == null) {
			this.connectionString = "";
		} else {
			this.connectionString = connectionString;
		}

		this.dsn = defaultNS;

		PropertyMap propMap = new PropertyMap(this.connectionString);

		transport = new Transport(this);
		httpClient = new RequestSender(transport);
		executor = new DefaultExecutor(null, httpClient);

		// Each setting takes the connection-string property first and falls back to
		// DefaultSettings through coalesce; here only a case-insensitive "true" turns the static
		// flag on, and anything else turns it off for the whole process.
		useNativeJavaCaller = (String.valueOf(true)).equalsIgnoreCase(StringUtils.coalesce(propMap.get("use_native_java_caller"), DefaultSettings.get("use_native_java_caller")));
		String plt = StringUtils.coalesce(propMap.get("platform"), DefaultSettings.get("platform"));
		if (plt != null) {
			// if the platform is GAE, ask the engine to use the native java http requests
			if (plt.equalsIgnoreCase("google_app_engine")) {
				useNativeJavaCaller = true;
			}
			// The static platform changes only when a value is found, so otherwise it keeps
			// whatever an earlier instance set.
			platform = plt;
		}

		String useManagedCrypto = StringUtils.coalesce(propMap.get("use_managed_security_api"), DefaultSettings.get("use_managed_security_api"));
		if (!StringUtils.isNullOrEmpty(useManagedCrypto)) {
			// The flag is written into a SecurityOptions and read back; provider 1 is chosen only
			// when the read-back value is not true, with false as the fallback.
			SecurityOptions so = new SecurityOptions();
			so.config("UseManagedSecurityAPI=" + useManagedCrypto);
			
			if(!StringUtils.toBoolean(so.config("UseManagedSecurityAPI"), false)) {
				so.setProvider(1);
			}
		}

		String parceQS = StringUtils.coalesce(propMap.get("parse_querystring_for_post_request"), DefaultSettings.get("parse_querystring_for_post_request"));
		if (!StringUtils.isNullOrEmpty(parceQS)) {
			// The static flag keeps its previous value when the property is absent or empty;
			// toBoolean is given true as its fallback.
			Connection.parseQueryStringForPost = StringUtils.toBoolean(parceQS, true);
		}
	}

	public Executor getExecutor() {
		return this.executor;
	}

	public String getConnectionString() {
		return this.connectionString;
	}

	public RequestSender getClient() {
		return this.httpClient;
	}

	public Transport getTransport() {
		return this.transport;
	}

	public CallContext openRequest(Command command, OutputStream requestStream, OutputStream responseStream, ResultHandler resultHandler, int resultBufferSize) {

		RequestContext requestContext = new RequestContext(this, command, requestStream, responseStream, resultHandler, resultBufferSize);
		
		HttpContext req = RequestHolder.current();

		// Metadata and HTTP details are added only when an incoming request exists and
		// resultBufferSize is not 8.
		if(req != null && req.getRequest()!= null && resultBufferSize != 8) {
			Connection.addMetaData(requestContext);

			String method = req.getRequest().getMethod().toLowerCase();
			String override = req.getRequest().getHeader("X-HTTP-Method");
			// A POST carrying an X-HTTP-Method header is recorded under the overriding method;
			// e.g. POST with "PATCH" stores "patch". Otherwise the real method is stored,
			// lower-cased.
			if(method.equalsIgnoreCase("post") && override != null) {
				requestContext.getData().set("data:httpmethod", override.toLowerCase());
			} else {
				requestContext.getData().set("data:httpmethod", method.toLowerCase());
			}
			String uAgent = req.getRequest().getHeader("User-Agent");
			if( uAgent != null ) {
				requestContext.getData().set("data:useragent", uAgent.toLowerCase());
			}
		}

		requestContext.settings.dsn = this.dsn;

		// The connection string is parsed again on every call, and each proxy or SSL option is
		// copied only when present, so the RequestContext's own defaults stay otherwise.
		PropertyMap propMap = new PropertyMap(this.connectionString);

		String proxyServer = propMap.get("proxy_server");
		if (proxyServer != null)
			requestContext.settings.proxyServer = proxyServer;

		String proxyPort = propMap.get("proxy_port");
		if (proxyPort != null)
			requestContext.settings.proxyPort = proxyPort;

		String proxyUser = propMap.get("proxy_user");
		if (proxyUser != null)
			requestContext.settings.proxyUser = proxyUser;

		String proxyPassword = propMap.get("proxy_password");
		if (proxyPassword != null)
			requestContext.settings.proxyPassword = proxyPassword;

		String proxySSL = propMap.get("proxy_ssl");
		if (proxySSL != null)
			requestContext.settings.proxySsl = proxySSL;

		String proxyAuthScheme = propMap.get("proxy_authscheme");
		if (proxyAuthScheme != null)
			requestContext.settings.proxyAuthScheme = proxyAuthScheme;
		

		String proxyAuto = propMap.get("proxy_auto");
		if(proxyAuto != null) {
			requestContext.settings.proxyAuto = proxyAuto;
		}

		String enabledProtocols = propMap.get("ssl_enabled_protocols");
		if(enabledProtocols != null) {
			requestContext.settings.sslEnabledProtocols = HtmlUtils.parseProtocols(enabledProtocols);
		}

		requestContext.settings.connectionString = this.connectionString;
		requestContext.settings.sno = this.sno;

		return new ResponseWrapper(requestContext);
	}


	private static void addMetaData(RequestContext requestContext) {

		String currentRequestUrl = HtmlUtils.buildRequestUrl(requestContext.getTarget());

		requestContext.getSection("_meta").set("rss:link", HtmlUtils.getBaseUrl() + "?@html");  
		requestContext.settings.currentUrl = currentRequestUrl;
	}

	/**
	 * Fills the _input section from params. A String adds one value, each List item is cast to
	 * String and added under the name plus "#", streams are registered under "stream:" plus the
	 * name, and other types are skipped. Names that HtmlUtils cannot resolve are lower-cased. The
	 * context is initialised and metadata added only after all inputs.
	 */
	public static void addInputParams(RequestContext requestContext, Map params) throws DriverException {
		RequestInput input = requestContext.getSection("_input");

		input.select("*");

		if (params != null) {
			for (Enumeration e = Collections.enumeration(params.keySet()); e.hasMoreElements();) {
				String field = (String) e.nextElement();
				Object value = MapUtils.get(params, field);
				String resolved = HtmlUtils.resolveField(field);
				if (resolved == null) field = StringUtils.toLowerCase(field);

				if (value instanceof String)
					input.addValue(field, (String) value);
				else if (value instanceof List) {
					for (Iterator it = ((List) value).iterator(); it.hasNext();) {
						Object item = it.next();
						input.addValue(field + "#", (String) item);
					}
				} else if (value instanceof InputStream) {
					requestContext.addInputStream("stream:" + field, (InputStream) value);
				} else if (value instanceof OutputStream) {
					requestContext.addOutputStream("stream:" + field, (OutputStream) value);
				}
			}
		}
		requestContext.initialize();
		Connection.addMetaData(requestContext);
	}

	/**
	 * Call to release the transport of this connection.
	 */
	public void release() {
		// Nulling the transport means a second release does not close it again.
		if (this.transport != null) this.transport.close();
		this.transport = null;
		this.httpClient = null;
	}

	/**
	 * Releases the connection when the object is finalized.
	 * 
	 * @throws Throwable
	 *             The exception thrown.
	 */
	@Override
	public void finalize() throws Throwable {
		release();

		super.finalize();
	}

	public static Hashtable getRegistry() {
		return registry;
	}

	/**
	 * Returns the index of the last serviceTypes entry whose runtime class is exactly cm's class,
	 * or -1; subclasses do not match.
	 */
	public static int indexOfType(ColumnMarker cm) {
		int i = -1;
		for (int j = 0; j < Connection.serviceTypes.size(); j++) {
			ColumnMarker other = (ColumnMarker) Connection.serviceTypes.get(j);
			if (cm.getClass() == other.getClass()) {
				i = j;
			}
		}
		return i;
	}

	/**
	 * An id of -1 gives null, and an existing slot holding null gives an empty array; Vector.get
	 * throws for an id at or past the size.
	 */
	public static ResultItem[] getRecordSets(int id) {
		ResultItem[] rs = null;
		if (id != -1) {
			rs = (ResultItem[]) Connection.recordSets.get(id);
			if (rs == null) rs = new ResultItem[0];
		}
		return rs;
	}

	public static void setRecordSet(ResultItem rs, int id) {
		// The vector is grown with null slots so any non-negative id can be set; e.g. size 2 and
		// id 5 give size 6, with slots 2 to 4 null, which getRecordSets returns as empty arrays.
		if (id >= Connection.recordSets.size()) Connection.recordSets.setSize(id + 1);
		Connection.recordSets.set(id, new ResultItem[] { rs });
	}
}
