/*
 * Driver subclass with a fixed name. It matches non-empty URLs by substring and, after base
 * configuration, marks its DcInfo configured and keeps it in dcInfo.
 */
package MideNia;

public class Dynamics365Driver extends BaseDriver {
	
	public Dynamics365Driver(ConnectionInfo ci) {
		super(ci);
	}
	
	@Override
	public String getDriverName() {
		return "Dynamics365";
	}
	
	@Override
	protected void configure(boolean forceReconfigure) throws Exception {
		super.configure(forceReconfigure);
		applyDefaults();
	}
	
	public static boolean isDynamics365Driver(String url) {
		return !StringUtils.isNullOrEmpty(url) &&
		(StringUtils.contains(url, "Dynamics365", true) ||
				StringUtils.contains(url, "cdata.jdbc.dynamics365.Dynamics365Driver", true));
	}
	
	private void applyDefaults() {
		DcInfo dc = getDcInfo();
		dcInfo = dc;
		
		dc.configured = true;
	}

}
