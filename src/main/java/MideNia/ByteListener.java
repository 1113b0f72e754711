/*
 * Declares the callbacks that follow an HTTP exchange: connection, status, headers, cookies,
 * redirects, certificates, body chunks and disconnect.
 */
package MideNia;

/**
 * Follows an HTTP exchange: status, headers and the chunks of the body (channel 1).
 */
public interface ByteListener {

	void onConnected(int statusCode, String description);

	void onConnectionStatus(String event, int statusCode, String description);

	void onDisconnected(int statusCode, String description);

	void onEndTransfer(int direction);

	void onError(int errorCode, String description);

	void onHeader(String name, String value);

	void onLog(int level, String message, String type);

	/**
	 * This callback returns nothing, so a listener can answer only by writing into accept; the
	 * same holds for onServerCertificate.
	 */
	void onRedirect(String location, boolean[] accept);

	void onSetCookie(String name, String value, String expires, String domain, String path, boolean secure);

	void onServerCertificate(byte[] certificate, String subject, String issuer, String status, boolean[] accept);

	void onSecureStatus(String message);

	void onStartTransfer(int direction);

	void onStatus(String version, int statusCode, String description);

	void onChunk(int channel, long messageId, int size, byte[] data);
}
