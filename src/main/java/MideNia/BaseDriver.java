package MideNia;

/**
 * The base of the drivers: a dialect with driver settings and data-center information.
 */
public class BaseDriver extends BaseDialect {

	protected DriverSettings settings;
	protected DcInfo dcInfo;

	public BaseDriver(ConnectionInfo connectionInfo) {
		super(connectionInfo);
	}

	/** Sets the dialect up, then makes default settings where forced or none were made yet. */
	@Override
	protected void configure(boolean forceReconfigure) throws Exception {
		// Dialect options come first, then settings; forcing replaces both.
		super.configure(forceReconfigure);
		if (forceReconfigure || settings == null)
			settings = createDefaultSettings();
	}

	protected DriverSettings createDefaultSettings() {
		return new DriverSettings();
	}

	public DriverSettings getSettings() {
		// Made on demand, so this never returns null.
		if (settings == null)
			settings = createDefaultSettings();
		return settings;
	}

	public DcInfo getDcInfo() {
		// Without data-center information a new empty object comes on each call, and changes to it
		// are not kept.
		return dcInfo != null ? dcInfo : new DcInfo();
	}
}
