package MideNia;

// Works on a single value and returns a single value.
public class LookupFunction extends ScalarFunction implements Aggregator  {

	private static final LookupHelper lookupHelper = new LookupHelper();  

	// Expects the value and the lookup argument; returns the value after the lookup.
	@Override
	public String evaluate(String[] input) throws DriverException {
    
		// Exactly two arguments: the value and the lookup argument.
		if (input.length != 2)
			throw ErrorBuilder.create(StringUtils.getClassName(this), "Two parameters are required.");

		// The lookup argument is passed on with the fixed extra arguments "1" and "0".
		return lookupHelper.lookup( input[0], new String[] { input[1] , "1", "0" });
	}
}
