package MideNia;

public class AsinFunction extends ScalarFunction implements Aggregator {
  @Override
  public String evaluate(String[] args) throws DriverException {
    // Only a single argument is accepted, and a non-numeric one fails in NumberParser.reportInvalid.
    if (args.length != 1)
      throw ErrorBuilder.create("ASIN", "You must set one parameter.", new Object[0]);
    double[] x = new double[1];
    if (!NumberParser.tryParse(args[0], x))
      NumberParser.reportInvalid("ASIN", args[0]);
    // Inputs outside [-1, 1] produce "NaN".
    return "" + Math.asin(x[0]);
  }
}
