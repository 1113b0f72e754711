package MideNia;

/**
 * The settings a driver applies when it is set up: the dialect's syntax and quoting, relaxed rules,
 * driver-specific behaviour.
 */
public class DriverSettings {

	public boolean useDialectSyntax;
	public boolean useDialectQuoting;
	public boolean relaxed;
	public boolean driverSpecific;
}
