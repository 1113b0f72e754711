/*
 * Driver variant that recognizes its URLs by prefix and, on each configure, runs the base
 * configuration and then swaps in fresh default settings with relaxed enabled.
 */
package MideNia;

//-------------------------------------------------------------------------------------------------
// Class CdsDriver  
//-------------------------------------------------------------------------------------------------
public class CdsDriver extends BaseDriver  {

    /** Constructor                                 */
    public CdsDriver(ConnectionInfo ci) {
        super(ci);
    }
    
    /** {@inheritDoc}   */
	protected void configure(boolean forceReconfigure)  throws Exception   {
		super.configure(forceReconfigure);
        configureDriver();
	}

    public static boolean isCdsUrl(String url) {
        // Null or empty URLs are rejected before the two prefix checks.
        return !StringUtils.isNullOrEmpty(url) && (
                StringUtils.startsWith(url, "CDS", true) || StringUtils.startsWith(url, "cdata.jdbc.cds.CDSDriver", true));
    }

    public String getDriverName() {
        return "CDS";
    }
    
	
    private void configureDriver() {

        //start from fresh default settings with the flag enabled
        settings = createDefaultSettings();
        settings.relaxed = true;    
    }
}
