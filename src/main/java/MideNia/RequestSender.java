package MideNia;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Vector;

/**
 * Sends requests: over a transport, or one HTTP request whose reply goes to its listeners.
 */
public class RequestSender {

	protected Transport transport;

	public RequestSender(Transport transport) {
		this.transport = transport;
	}

	protected HttpRequest request;
	protected Vector<ByteListener> listeners = new Vector<>();
	protected String postData;
	protected String responseText;
	protected Hashtable responseInfo = new Hashtable();
	protected HttpURLConnection connection;

	public RequestSender(HttpRequest request) {
		this.request = request;
	}

	public void addListener(ByteListener listener) {
		listeners.add(listener);
	}

	public void setPostData(String data) {
		postData = data;
	}

	/**
	 * Sends the request (the post data as UTF-8) and reads the whole reply; then each listener gets
	 * the status, each header, the body as one chunk of channel 1 and the end of the transfer.
	 */
	public void send(String method) throws DriverException {
		try {
			connection = (HttpURLConnection) new URL(request.url).openConnection();
			connection.setRequestMethod(method);
			for (Map.Entry<String, String> h : request.headers.entrySet())
				connection.setRequestProperty(h.getKey(), h.getValue());
			if (request.contentType != null)
				connection.setRequestProperty("Content-Type", request.contentType);
			if ("NONE".equalsIgnoreCase(request.authType) && request.authValue != null)
				connection.setRequestProperty("Authorization", request.authValue);
			if (postData != null) {
				connection.setDoOutput(true);
				connection.getOutputStream().write(postData.getBytes(StandardCharsets.UTF_8));
			}
			int status = connection.getResponseCode();
			InputStream in = status >= 400 ? connection.getErrorStream() : connection.getInputStream();
			byte[] body = in == null ? new byte[0] : in.readAllBytes();
			responseText = new String(body, StandardCharsets.UTF_8);
			responseInfo.put("status", String.valueOf(status));
			for (ByteListener l : listeners) {
				l.onStatus("HTTP/1.1", status, connection.getResponseMessage());
				for (Map.Entry<String, List<String>> h : connection.getHeaderFields().entrySet())
					if (h.getKey() != null)
						for (String v : h.getValue())
							l.onHeader(h.getKey(), v);
				l.onChunk(1, 0, body.length, body);
				l.onEndTransfer(1);
			}
		} catch (IOException e) {
			throw ErrorFactory.create(e);
		}
	}

	/** The status of the reply ("status"). */
	public Hashtable getResponseInfo() {
		return responseInfo;
	}

	public String getResponseText() {
		return responseText;
	}

	public void close() {
		if (connection != null)
			connection.disconnect();
	}
}
