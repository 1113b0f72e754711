package MideNia;

import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * An HTTP request of the API calls: its URL (the option "url"), headers, content type and
 * authorization, and the settings (such as JSON error paths) of the reader of its reply.
 */
public class HttpRequest {

	protected ConnectionConfig connection;
	protected String url;
	protected String contentType;
	protected String authType;
	protected String authValue;
	protected boolean buffered;
	/**
	 * Keeps the order in which names were first set; setting a name again replaces its value
	 * without moving it.
	 */
	protected Map<String, String> headers = new LinkedHashMap<>();
	/**
	 * setHeaders replaces this table whole, apart from the single headers that setHeader adds.
	 */
	protected Hashtable<String, String[]> settings = new Hashtable<>();

	public HttpRequest(ConnectionConfig connection, Hashtable options) {
		this.connection = connection;
		// Only "url" is read from the options; without it the URL stays null until setPath.
		this.url = (String) options.get("url");
	}

	/** A null value leaves the header out. */
	public void setHeader(String name, String value) {
		if (value != null)
			headers.put(name, value);
	}

	public void setHeaders(Hashtable<String, String[]> settings) {
		// Keeps the caller's table itself, so the caller's later changes to it show here.
		this.settings = settings;
	}

	public void setAuthType(String type) {
		authType = type;
	}

	/** With the auth type NONE the value is sent as the Authorization header. */
	public void setAuthValue(String value) {
		authValue = value;
	}

	public void setPath(String url) {
		this.url = url;
	}

	public void setContentType(String type) {
		contentType = type;
	}

	public void setBuffered(boolean buffered) {
		this.buffered = buffered;
	}
}
