package MideNia;

/**
 * The data-center information of a driver; configured once the driver has applied it.
 */
public class DcInfo {

	public boolean configured;
}
