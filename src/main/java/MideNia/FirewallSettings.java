package MideNia;

/**
 * Contains the configuration for an HTTP firewall that
 * will be tunneled through for an HTTP connection.
 */
public class FirewallSettings extends BaseEntry {
	
	// True iff currently connected.
	private boolean connected = false;

	// The HTTP authorization code, built from user:password.
	private String authorization = "";
	
	// The host name or IP address of the firewall to tunnel through.
	private String host = "";
	
	// The password component of the HTTP authorization.
	private String password = "";

	// The port number to use for the firewall connection.
	private int    port = 0;
		
	// The firewall type.
	private int	   type = 0;
	
	// The user component of the HTTP authorization.
	private String user = "";
	
	// Specifies whether the system firewall settings should be
	// automatically detected and used. Default is false.
	private boolean autoDetect = false;
	
	// scheme to be used with Auth header (e.g. Basic, Negotiate, Kerberos)
	private String  scheme = "";
	
	// the untranslated realm component in the authorization header
	private String realm = "";

	// True if the settings should be auto-saved upon connection.
	private boolean autoSave = true;
	
	// True if secure (https) connections will be tunneled through 
	// an HTTP firewall.
	private boolean secure = false;


	/**
	 * Gets the HTTP authorization code.
	 *
	 * @return The HTTP authorization code. 
	 */
	public String getAuthorization() {
		return authorization;
	}

	/**
	 * Gets the host name or IP address of the firewall to tunnel through.
	 *
	 * @return The host name or IP address of the firewall to tunnel through.
	 */
	public String getHost() {
		return host;
	}

	/**
	 * Gets the password component of the HTTP authorization.
	 *
	 * @return The password component of the HTTP authorization.
	 */
	public String getPassword() {
		return password;
	}

	/**
	 * Gets the port number to use for the firewall connection.
	 *
	 * @return The port number to use for the firewall connection.
	 */
	public int getPort() {
		return port;
	}

	/**
	 * Gets the firewall type.
	 *
	 * @return The firewall type.
	 */
	public int getType() {
		return type;
	}

	/**
	 * Gets the user component of the HTTP authorization.
	 *
	 * @return The user component of the HTTP authorization.
	 */
	public String getUser() {
		return user;
	}

	/**
	 * True iff currently connected.
	 *
	 * @return True iff currently connected.
	 */
	public boolean isConnected() {
		return connected;
	}

	/**
	 * Specifies whether the system firewall settings should be
	 * automatically detected and used. Default is false.
	 * 
	 * @return True iff firewall should be automatically detected.
	 */
	public boolean isAutoDetect() {
		return autoDetect;
	}

	/**
	 * Returns true if secure (https) connections will be tunneled through
	 * an HTTP firewall.
	 * 
	 * @return True iff secure (https) connections will be tunneled through
	 * an HTTP firewall.
	 */
	public boolean isSecure() {
		return secure;
	}

	/**
	 * Gets the scheme to be used with the Auth header (e.g. Basic, Negotiate, Kerberos).
	 * 
	 * @return The scheme to be used with the Auth header (e.g. Basic, Negotiate, Kerberos).
	 */
	public String getScheme() {
		return scheme;
	}
	
	/**
	 * Gets the untranslated realm component of the HTTP authorization header.
	 * 
	 * @return The untranslated realm component of the HTTP authorization header.
	 */
	public String getRealm() {
		return realm;
	}
	
	/**
	 * Gets whether the settings should be auto-saved upon connection.
	 * 
	 * @return True if the settings should be auto-saved upon connection.
	 */
	public boolean isAutoSave() {
		return autoSave;
	}

	/**
	 * Sets the HTTP authorization code.
	 * 
	 * @param s The HTTP authorization code.
	 */
	public void setAuthorization(String s) throws IoException {
		// Every connection setting is locked while connected and throws error 211.
		if(connected)
			throw new IoException(211,
			  "Cannot change Firewall Authorization while connected.");
		// Null is stored as "" so that equals can compare without a null check.
		authorization = (s == null) ? "" : s;
	}

	/**
	 * Sets the host name or IP address of the firewall to tunnel through.
	 * 
	 * @param s The host name or IP address of the firewall to tunnel through.
	 */
	public void setHost(String s) {
		if(connected)
			throw new IoException(211,
			  "Cannot change Firewall Host while connected.");
		host = (s == null) ? "" : s;
	}

	/**
	 * Sets the password component of the HTTP authorization.
	 * 
	 * @param s The password component of the HTTP authorization.
	 */
	public void setPassword(String s) {
		if(connected)
			throw new IoException(211,
			  "Cannot change Firewall Password while connected.");
		password = (s == null) ? "" : s;
		// Changing the user or password rebuilds the authorization right away, which replaces any
		// value set through setAuthorization.
		updateAuthorization();
	}

	/**
	 * Sets the port number to use for the firewall connection.
	 * 
	 * @param n The port number to use for the firewall connection.
	 */
	public void setPort(int n) {
		if(connected)
			throw new IoException(211,
			  "Cannot change Firewall Port while connected.");
		port = n;
	}

	/**
	 * Sets the firewall type.
	 * 
	 * @param n The firewall type.
	 */
	public void setType(int n) {
		if(connected)
			throw new IoException(211,
			  "Cannot change Firewall Type while connected.");
		// A port that is already set is kept, so change the type before setting the port when the
		// default matters.
		type = n;
		// Pick a default port when none is set: 80 for type 1, else 1080.
		if (port == 0 && type != 0)
			port = (type == 1) ? 80 : 1080;
	}

	/**
	 * Sets the user component of the HTTP authorization.
	 * 
	 * @param s The user component of the HTTP authorization.
	 */
	public void setUser(String s) {
		if(connected)
			throw new IoException(211,
			  "Cannot change Firewall User while connected.");
		user = (s == null) ? "" : s;
		updateAuthorization();
	}
	
	/**
	 * Specifies whether the system firewall settings should be
	 * automatically detected and used. Default is false.
	 * 
	 * @param b Whether to automatically detect the system firewall settings.
	 */
	public void setAutoDetect(boolean b) {
	  // The check comes before the connected check, so enabling auto-detect fails with 702
	  // whenever the platform test fails, even while connected.
	  if ( b && !PlatformUtils.isAvailable(Platform.ANDROID) ) 
	    throw new IoException(702, "Automatic firewall detection functionality is not available in android.");

		if (connected)
			throw new IoException(211,
			  "Cannot change Firewall AutoDetect while connected.");
		autoDetect = b;
	}

	/**
	 * Sets the scheme to be used with the Auth header (e.g. Basic, Negotiate, Kerberos).
	 */
	public void setScheme(String s) {
		// Scheme and realm are not locked while connected and may be set to null, which would make
		// equals throw.
		scheme = s;
	}
	
	/**
	 * Sets the untranslated realm component of the HTTP authorization header.
	 */
	public void setRealm(String s) {
		realm = s;
	}

	
	
	/**
 	 * Update the authorization field.
	 */
	private void updateAuthorization() {
		// Empty credentials give an empty authorization instead of an encoding of ":".
		if (user.length() == 0 && password.length() == 0) {
			authorization = "";
		} else {
			DataEncoder enc = new DataEncoder(null, new Object());
			enc.setMode(1);
			enc.setLimit(65535);
			enc.write(PlatformUtils.toBytes(user + ":" + password));
			// An error from finish is ignored, and the bytes written so far still become the
			// authorization.
			try { enc.finish(2); } catch (IoException e) { /* ignored */ }
			authorization = PlatformUtils.toText(enc.toBytes());
		}
	}

	/**
	 * Sets whether the settings should be auto-saved upon connection.
	 * 
	 * @param b True if the settings should be auto-saved upon connection.
	 */
	public void setAutoSave(boolean b) {
		autoSave = b;
	}

	
	/**
	 * Updates the connection flag.
	 * 
	 * @param b The connection flag.
	 */
	public void setConnected(boolean b) {
		connected = b;
	}
	
	/**
	 * Indicates if the firewall settings match the target's.
	 * @param other
	 * @return True iff this settings object matches the target.
	 */
	@Override
	public boolean equals(Object other) {
		if (this == other)
			return true;
		if (!(other instanceof FirewallSettings))
			return false;
		
		FirewallSettings f = (FirewallSettings) other;
		
		// connected and secure are not compared, so two settings objects can be equal while one is
		// connected.
		return (authorization.equals(f.authorization) &&
			host.equals(        f.host) &&
			password.equals(    f.password) &&
			user.equals(        f.user) &&
			scheme.equals(      f.scheme) &&
			realm.equals(       f.realm) &&
			autoDetect == 		f.autoDetect &&
			port == 		    f.port &&
			type == 			f.type &&
			autoSave ==         f.autoSave );
	}

}
