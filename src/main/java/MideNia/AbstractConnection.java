package MideNia;

import java.util.Arrays;
import java.util.Hashtable;
import java.util.Vector;

/**
 * The base of the storage connections: settings through config ("Name" reads, "Name=Value" sets),
 * the keys, and the objects written chunk by chunk to the service at the setting URL: the first chunk
 * of an object is PUT to URL/name, the next ones are POSTed there to be appended, each with the
 * authorization the connection holds (its storage root; an OAuth access token, sent as a bearer token).
 * S is the type of the settings, L of the listener, B of the record of one written object.
 */
public abstract class AbstractConnection<S, L, B extends ConnectionItem> {

	protected int provider;
	protected boolean useOAuth;
	protected int logLevel;
	protected String url;
	protected String accessKey;
	protected String secretKey;
	protected String accessToken = "";

	protected AbstractConnection(Object listener, Object handler, int provider) {
		this.provider = provider;
	}

	protected abstract B createItem();

	/** The written objects (B). */
	protected abstract Vector getItems();

	/** The names of the written objects. */
	protected abstract Vector getKeys();

	/** The service's last reply for each written object. */
	protected abstract Vector getValues();

	/** Reads ("Name") or sets ("Name=Value") a setting; a set returns "". */
	public String config(String text) {
		// Unknown names make resolveConfig throw IoException 202, so only names the connection
		// knows are read or set.
		return resolveConfig(new ConfigProperty(text));
	}

	/** The base's settings UseOAuth, LogLevel and URL; any other name is unknown (IoException 202). */
	protected String resolveConfig(ConfigProperty p) throws IoException {
		if (p.has("UseOAuth")) {
			if (p.isEmpty())
				return StringUtils.toBooleanString(useOAuth);
			useOAuth = StringUtils.toBoolean(p.getValue(), false);
		} else if (p.has("LogLevel")) {
			if (p.isEmpty())
				return StringUtils.intToString(logLevel);
			logLevel = StringUtils.toInt(p.getValue(), 0);
		} else if (p.has("URL")) {
			if (p.isEmpty())
				return url;
			url = p.getValue();
		} else
			throw new IoException(202, "Unknown config property name \"" + p.getName() + "\".");
		return "";
	}

	public String getAccessKey() {
		return accessKey;
	}

	public void setAccessKey(String accessKey) {
		this.accessKey = accessKey;
	}

	public String getSecretKey() {
		return secretKey;
	}

	public void setSecretKey(String secretKey) {
		this.secretKey = secretKey;
	}

	/** The authorization the objects are written with. */
	public void setAccessToken(String value) {
		accessToken = StringUtils.coalesce(value, "");
	}

	public String getAccessToken() {
		return accessToken;
	}

	/** Forgets the written objects, the keys and the authorization; the settings stay. */
	public void reset() {
		// The three lists are cleared together because they share indexes; clearing only some
		// would mismatch records, names and replies.
		getItems().clear();
		getKeys().clear();
		getValues().clear();
		// UseOAuth, LogLevel and URL are kept.
		accessKey = secretKey = null;
		accessToken = "";
	}

	/** Sends a chunk of the object (isNew: its first), then tells the flags. A failed write throws IoException. */
	protected void writeChunk(String source, int flags, byte[] chunk, int chunkBytes, boolean isNew) {
		HttpRequest request = new HttpRequest(null, new Hashtable());
		// The name is URL-encoded and any "+" the encoding leaves becomes %20, so a space is sent
		// as %20 in the path.
		request.setPath(url + "/" + StringUtils.urlEncode(source).replace("+", "%20"));
		request.setContentType("application/octet-stream");
		// Without a token, no bearer value is set on the request.
		if (!accessToken.isEmpty()) {
			request.setAuthType("NONE");
			request.setAuthValue("Bearer " + accessToken);
		}
		RequestSender sender = new RequestSender(request);
		// Only the first chunkBytes bytes are sent, so the buffer may be larger than the chunk.
		sender.setPostData(Arrays.copyOf(chunk, chunkBytes));
		try {
			sender.send(isNew ? "PUT" : "POST");
		} catch (DriverException e) {
			throw new IoException(e);
		} finally {
			// The sender is closed whether or not send succeeds; the status and reply are read
			// after this.
			sender.close();
		}
		// Any status of 300 or more throws with the reply text, and the object's record is left as
		// it was.
		if (sender.getStatusCode() >= 300)
			throw new IoException(sender.getStatusCode(), sender.getResponseText());
		// A record is added for a first chunk, or for a later chunk whose name is not yet known
		// (for example after reset). A repeated first chunk for the same name adds a second
		// record.
		if (isNew || !getKeys().contains(source)) {
			B item = createItem();
			item.source = source;
			item.flags = flags;
			getItems().add(item);
			getKeys().add(source);
			getValues().add("");
		}
		// Items, keys and values are parallel lists. lastIndexOf picks the newest record of the
		// name.
		int index = getKeys().lastIndexOf(source);
		ConnectionItem item = (ConnectionItem) getItems().get(index);
		item.authorization = accessToken;
		// Size is the sum of every chunk written. The authorization is the token of the latest
		// chunk.
		item.size += chunkBytes;
		// Only the reply to the latest chunk is kept.
		getValues().set(index, sender.getResponseText());
		notifyFlags(provider, flags, isNew);
	}

	/** Told of the flags of each written chunk. */
	public void notifyFlags(int type, int flags, boolean isNew) {
	}
}
