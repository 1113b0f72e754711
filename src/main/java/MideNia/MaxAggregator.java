/*
 * Returns, as text, the largest of the values read as decimals, with zero given to DecimalUtil as
 * the fallback for each value; the first value seeds the maximum, and an empty array returns zero.
 */
package MideNia;

import java.math.BigDecimal;

public class MaxAggregator implements Aggregator {
  @Override
  public String aggregate(String[] values, String[] args)
    throws DriverException {
    BigDecimal result = BigDecimal.ZERO;

    for (int i = 0; i < values.length; i++) {
      BigDecimal curr = DecimalUtil.toDecimal(values[i],
        BigDecimal.ZERO);

      if (i == 0)
        result = curr;
      else {
        result = result.max(curr);
      }
    }

    return DecimalUtil.toText(result);
  }
}
