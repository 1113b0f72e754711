/*
 * A BaseDriver that reports its name as SageIntacct and marks its settings as driver-specific. It
 * also offers a static check that recognises a URL by substring.
 */
package MideNia;

public class SageIntacctDriver extends BaseDriver {
  public SageIntacctDriver(ConnectionInfo connProps) {
    super(connProps);
  }

  public static boolean isSageIntacctUrl(String url) {
    boolean match = false;
    // A null or empty URL skips both checks and returns false.
    if (!StringUtils.isNullOrEmpty(url)) {
      if (StringUtils.contains(url, "sageintacct", true)) {
        match = true;
      } else if (StringUtils.contains(url,
        "cdata.jdbc.sageintacct.SageIntacctDriver", true)) {
        match = true;
      }
    }
    return match;
  }

  @Override
  public DriverSettings getSettings() {
    DriverSettings settings = super.getSettings();
    settings.driverSpecific = true;
    return settings;
  }

  @Override
  public String getDriverName() {
    return "SageIntacct";
  }
}
