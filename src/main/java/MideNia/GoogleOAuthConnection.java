/*
 * Connection that signs requests with a Google OAuth access token. The constructor and reset point
 * the OAuth configuration at Google's authorization, token and cloud-platform scope endpoints.
 * resolveConfig sends each configuration property to the local key setters, to an error, to the
 * OAuth configuration or to the base class. The token is kept in tokenCache. While that cache is
 * empty, writeChunk fills it from the OAuth configuration before each chunk is written, refreshing
 * first when a token is already held, and reset clears it.
 */
package MideNia;

import java.util.Vector;

/**
 * A connection that authenticates to Google Cloud with OAuth.
 */
public class GoogleOAuthConnection
    extends AbstractConnection<ConnectionSettings, Object, ConnectionItem> {
  /**
   * Backing stores for the base class's items, keys and values; each getter recreates its vector
   * if the field has become null.
   */
  private Vector items = new Vector();
  private Vector keys = new Vector();
  private Vector values = new Vector();
  private OAuthConfig oauthConfig;
  /**
   * Holds the token last passed to setAccessToken; while it is empty, writeChunk fetches a token
   * from the OAuth configuration.
   */
  private StateField tokenCache = new StateField();
  private ConnectionListener listener = null;

  /**
   * Initializes a new instance.
   *
   * @param listener    the owner, notified of flag changes when it is a ConnectionListener
   * @param handler     the handler shared with the OAuth configuration
   */
  public GoogleOAuthConnection(Object listener, Object handler) {
    super(listener, handler, 2);
    oauthConfig = new OAuthConfig(null, handler, this);
    oauthConfig.setEndpoints("https://accounts.google.com/o/oauth2/auth",
                  "https://accounts.google.com/o/oauth2/token",
                  "https://www.googleapis.com/auth/cloud-platform");
    oauthConfig.getSettings().setFlags(1);
    // Flag notifications are forwarded only when the owner implements ConnectionListener;
    // otherwise notifyFlags does nothing.
    if (listener instanceof ConnectionListener)
      this.listener = (ConnectionListener)listener;
  }

  @Override
  protected ConnectionItem createItem() {
    return new ConnectionItem();
  }

  @Override
  protected Vector getItems() {
    if (items == null)
      items = new Vector();
    return items;
  }

  @Override
  protected Vector getKeys() {
    if (keys == null)
      keys = new Vector();
    return keys;
  }

  @Override
  protected Vector getValues() {
    if (values == null)
      values = new Vector();
    return values;
  }

  @Override
  public void setAccessToken(String value) {
    // The value is also kept locally, so getAccessToken returns what was last set here.
    tokenCache.set(value);
    super.setAccessToken(value);
  }

  @Override
  public String getAccessToken() {
    return tokenCache.get();
  }

  @Override
  public void reset() {
    super.reset();
    // Clearing the cached token makes the next writeChunk fetch a token again; the endpoints and
    // settings flag are applied again only when useOAuth is true.
    tokenCache.clear();
    if (useOAuth) {
      oauthConfig.setEndpoints("https://accounts.google.com/o/oauth2/auth",
                    "https://accounts.google.com/o/oauth2/token",
                    "https://www.googleapis.com/auth/cloud-platform");
      oauthConfig.getSettings().setFlags(1);
    }
  }

  @Override
  protected String resolveConfig(ConfigProperty p) throws IoException {
    // For AccessKey and SecretKey, an empty property reads the current value back; a non-empty one
    // stores it and the method falls through to return an empty string.
    if (p.has("AccessKey")) {
      if (p.isEmpty())
        return getAccessKey();
      setAccessKey(p.getValue());
    }
    else if (p.has("SecretKey")) {
      if (p.isEmpty())
        return getSecretKey();
      setSecretKey(p.getValue());
    }
    else if (p.has("CopyPartRange")
             || p.has("EnableTransferAcceleration")
             || p.has("ProductToken")
             || p.has("ResponseCacheControl")
             || p.has("ResponseContentDisposition")
             || p.has("ResponseContentEncoding")
             || p.has("ResponseContentLanguage")
             || p.has("ResponseContentType")
             || p.has("ResponseExpires")
             || p.has("SessionToken")
             || p.has("UserToken")
             || p.has("UseServerSideEncryption")
             || p.has("UseTransferAcceleration"))
      throw new IoException(202, "Unknown config property name \"" + p.getName() + "\".");
    else if (oauthConfig != null && oauthConfig.canHandle(p))
      return oauthConfig.handle(p);
    else {
      // LogLevel reaches this branch only when the OAuth configuration did not claim the property;
      // a non-empty value is still handed to it before the base class handles it.
      if (p.has("LogLevel")) {
        if (p.isEmpty())
          return super.resolveConfig(p);
        else {
          oauthConfig.handle(p);
          return super.resolveConfig(p);
        }
      }
      else
        return super.resolveConfig(p);
    }
    return "";
  }

  @Override
  protected void writeChunk(String source, int flags, byte[] chunk, int chunkBytes, boolean isNew) {
    // Before a chunk is written, a missing token is filled from the OAuth configuration,
    // refreshing first if it already holds one; setAccessToken then updates both the cache and the
    // base class.
    if (oauthConfig.isActive() && tokenCache.getLength() == 0) {
      if (oauthConfig.hasToken())
        oauthConfig.refresh(false);
      setAccessToken(oauthConfig.getToken());
    }
    super.writeChunk(source, flags, chunk, chunkBytes, isNew);
  }

  @Override
  public void notifyFlags(int type, int flags, boolean isNew) {
    if (listener != null)
      listener.notifyFlags(type, flags, isNew);
  }
}
