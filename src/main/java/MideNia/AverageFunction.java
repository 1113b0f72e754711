package MideNia;

import java.math.BigDecimal;
import java.math.MathContext;

public class AverageFunction implements Aggregator {
	
	// Receives the group of values to average and returns the average.
	// inputs:
	// String[] values: the values to average.
	@Override
	public String aggregate(String[] values, String[] extra) throws DriverException {
		
		// Values that cannot be parsed count as zero and still add to the count, so averaging "4"
		// and "x" gives 2.
		BigDecimal sum = BigDecimal.ZERO;
		
		for (int i=0; i<values.length; i++)
			sum = sum.add(DecimalUtil.toDecimal(values[i], BigDecimal.ZERO));  
		
		// An empty array divides by zero, which throws ArithmeticException.
		BigDecimal average = sum.divide(BigDecimal.valueOf(values.length), MathContext.DECIMAL128);
		
		return DecimalUtil.toText(average);
	}
}
