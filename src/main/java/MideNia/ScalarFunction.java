package MideNia;

/**
 * Base of the functions that map their arguments to one value.
 */
public abstract class ScalarFunction {

	public abstract String evaluate(String[] args) throws DriverException;

	/** As an aggregate, a scalar function evaluates the values followed by the arguments. */
	public String aggregate(String[] values, String[] args) throws DriverException {
		// E.g. values ["1","2"] and args [","] evaluate ["1","2",","].
		String[] all = new String[values.length + args.length];
		System.arraycopy(values, 0, all, 0, values.length);
		System.arraycopy(args, 0, all, values.length, args.length);
		return evaluate(all);
	}
}
