package MideNia;

/**
 * The settings of a request: connection, proxy and SSL fields, plus named settings as values.
 */
public class RequestSettings extends RequestInput {

	/**
	 * Fields carry connection and proxy values; named settings sit in the inherited item.
	 */
	public String dsn;
	public String connectionString;
	public String sno;
	public String currentUrl;
	public String proxyServer;
	public String proxyPort;
	public String proxyUser;
	public String proxyPassword;
	public String proxySsl;
	public String proxyAuthScheme;
	public String proxyAuto;
	public String[] sslEnabledProtocols;
}
