package MideNia;

/**
 * Puts the connection's settings into a call's working item, keeping the values the item has: the
 * access token (OAuthAccessToken) as "accesstoken", and TradingApiUrl as the default BaseUrlType.
 */
public class RequestSetup {

	public static void configure(CallContext context, ResultItem item, ConnectionConfig connection) throws DriverException {
		// Copies without overwriting, so the item's own values win.
		StringUtils.copyValues(context.getSettings(), item, false);
		// The token is filled only when the item's is empty and a connection is given; an absent
		// property gives "".
		if (StringUtils.isNullOrEmpty(item.getValue("accesstoken")) && connection != null)
			item.setValue("accesstoken", StringUtils.coalesce(connection.getProperty("OAuthAccessToken"), ""));
		// Applies even without a connection.
		if (StringUtils.isNullOrEmpty(item.getValue("BaseUrlType")))
			item.setValue("BaseUrlType", "TradingApiUrl");
	}
}
