/*
 * Returns the arc cosine of its single numeric argument as a string, or null when the value lies
 * outside -1 to 1 inclusive.
 */
package MideNia;

public class AcosFunction extends ScalarFunction implements Aggregator {

	@Override
	public String evaluate(String[] args) throws DriverException {

		if(args.length != 1)
			throw ErrorBuilder.create("ACOS", "You must set one parameter.", new Object[0]);
		double[] x=new double[1];
		if (!NumberParser.tryParse(args[0], x))
			NumberParser.reportInvalid("ACOS", args[0]);
		if(-1 > x[0])
			return null;
		if(x[0] > 1)
			return null;
		return ""+Math.acos(x[0]);
	}
}
