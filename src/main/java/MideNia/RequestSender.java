package MideNia;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.MissingNode;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Vector;

/**
 * Sends requests: over a transport, or one HTTP request whose reply goes to its listeners.
 */
public class RequestSender {

	/**
	 * An instance made this way has no request, and send needs one.
	 */
	protected Transport transport;

	public RequestSender(Transport transport) {
		this.transport = transport;
	}

	protected HttpRequest request;
	protected Vector<ByteListener> listeners = new Vector<>();
	protected byte[] postData;
	protected String responseText;
	protected Hashtable responseInfo = new Hashtable();
	protected HttpURLConnection connection;
	protected PagedRequest reader;
	protected int statusCode;
	protected Map<String, String> headers = new HashMap<>();

	public RequestSender(HttpRequest request) {
		this.request = request;
	}

	/** A request whose JSON reply goes to the reader. */
	public RequestSender(HttpRequest request, PagedRequest reader) {
		this(request);
		this.reader = reader;
	}

	public void addListener(ByteListener listener) {
		listeners.add(listener);
	}

	public void setPostData(String data) {
		// Text is always sent as UTF-8.
		postData = data.getBytes(StandardCharsets.UTF_8);
	}

	public void setPostData(byte[] data) {
		postData = data;
	}

	/**
	 * Sends the request (text post data as UTF-8) and reads the whole reply; then each listener gets
	 * the status, each header, the body as one chunk of channel 1 and the end of the transfer. A failed
	 * request with JSON error paths (errormessagepath, errorcodepath) throws the error the reply gives;
	 * else the reader, if any, takes the reply.
	 */
	public void send(String method) throws DriverException {
		try {
			connection = (HttpURLConnection) new URL(request.url).openConnection();
			connection.setRequestMethod(method);
			for (Map.Entry<String, String> h : request.headers.entrySet())
				connection.setRequestProperty(h.getKey(), h.getValue());
			if (request.contentType != null)
				connection.setRequestProperty("Content-Type", request.contentType);
			// The raw auth value is sent as Authorization only when authType is "NONE".
			if ("NONE".equalsIgnoreCase(request.authType) && request.authValue != null)
				connection.setRequestProperty("Authorization", request.authValue);
			if (postData != null) {
				connection.setDoOutput(true);
				connection.getOutputStream().write(postData);
			}
			int status = connection.getResponseCode();
			// Statuses of 400 and up are read from the error stream, which may be null; a null
			// stream gives an empty body.
			InputStream in = status >= 400 ? connection.getErrorStream() : connection.getInputStream();
			byte[] body = in == null ? new byte[0] : in.readAllBytes();
			responseText = new String(body, StandardCharsets.UTF_8);
			responseInfo.put("status", String.valueOf(status));
			statusCode = status;
			for (Map.Entry<String, List<String>> h : connection.getHeaderFields().entrySet())
				if (h.getKey() != null)
					headers.put(StringUtils.toLowerCase(h.getKey()), h.getValue().get(0));
			// Listeners hear nothing until the whole body has been read; each one then gets the
			// body as a single chunk.
			for (ByteListener l : listeners) {
				l.onStatus("HTTP/1.1", status, connection.getResponseMessage());
				for (Map.Entry<String, List<String>> h : connection.getHeaderFields().entrySet())
					if (h.getKey() != null)
						for (String v : h.getValue())
							l.onHeader(h.getKey(), v);
				l.onChunk(1, 0, body.length, body);
				l.onEndTransfer(1);
			}
			// Without errormessagepath, an error reply still goes to the reader.
			if (status >= 400 && request.settings.containsKey("errormessagepath"))
				throw error();
			if (reader != null)
				reader.parse(responseText);
		} catch (IOException e) {
			throw ErrorFactory.create(e);
		}
	}

	/** The texts at the error message paths of the reply, joined; the code is the first at the error code paths. */
	private DriverException error() {
		JsonNode doc;
		try {
			// An unreadable reply matches no paths, so the message falls back to the raw text.
			doc = PagedRequest.read(responseText);
		} catch (DriverException e) {
			doc = MissingNode.getInstance();
		}
		List<String> texts = new ArrayList<>();
		String code = null;
		for (String path : request.settings.getOrDefault("errorcodepath", new String[0]))
			for (JsonNode n : PagedRequest.select(doc, path))
				code = code == null ? n.asText() : code;
		for (String path : request.settings.get("errormessagepath"))
			for (JsonNode n : PagedRequest.select(doc, path))
				texts.add(n.asText());
		// E.g. status 404 with body "nope" and no matches gives "HTTP 404: nope".
		return new DriverException(code, texts.isEmpty() ? "HTTP " + statusCode + ": " + responseText : String.join(" ", texts));
	}

	public int getStatusCode() {
		return statusCode;
	}

	/** The reply's headers by lower-case name (the first value of each). */
	public Map<String, String> getHeaders() {
		return headers;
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
