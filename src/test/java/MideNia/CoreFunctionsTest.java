/*
 * Tests for function and aggregate classes and for small value and error types, checking both
 * results and the exact error text. The message helper runs a call that must throw DriverException
 * and returns "code: message", failing the test if nothing is thrown, so each error case is
 * checked as one string.
 */
package MideNia;

import static org.junit.Assert.*;

import org.junit.Test;

public class CoreFunctionsTest {

	private static String message(ThrowingCall c) {
		try {
			c.run();
		} catch (DriverException e) {
			return e.getErrorCode() + ": " + e.getMessage();
		}
		fail("no DriverException");
		// This return is never reached at run time; it exists only because the compiler requires
		// the method to return a value.
		return null;
	}

	/**
	 * Needed because Runnable cannot throw the checked DriverException.
	 */
	interface ThrowingCall {
		void run() throws DriverException;
	}

	@Test
	public void acosAndAsin() throws DriverException {
		// Values are read as doubles, and surrounding spaces are allowed, as " 0.5 " shows; out of
		// range, ACOS gives null while ASIN gives "NaN".
		assertEquals("1.4706289056333368", new AcosFunction().evaluate(new String[] { "0.1" }));
		assertNull(new AcosFunction().evaluate(new String[] { "2" }));
		assertEquals("0.5235987755982989", new AsinFunction().evaluate(new String[] { " 0.5 " }));
		assertEquals("NaN", new AsinFunction().evaluate(new String[] { "-2" }));
		// Both functions require exactly one argument; a null argument is reported as the text
		// 'null'.
		assertEquals("ACOS: You must set one parameter.", message(() -> new AcosFunction().evaluate(new String[0])));
		assertEquals("ASIN: You must set one parameter.", message(() -> new AsinFunction().evaluate(new String[] { "1", "2" })));
		assertEquals("ACOS: The value 'x' is not a valid number.", message(() -> new AcosFunction().evaluate(new String[] { "x" })));
		assertEquals("ASIN: The value 'null' is not a valid number.", message(() -> new AsinFunction().evaluate(new String[] { null })));
	}

	@Test
	public void averageAndMax() throws DriverException {
		assertEquals("1.5", new AverageFunction().aggregate(new String[] { "1", "2" }, new String[0]));
		// "4" and "x" average to "2": the unparsable value adds nothing but still counts, so the
		// sum 4 is divided by 2; whole results print without a decimal point.
		assertEquals("2", new AverageFunction().aggregate(new String[] { "4", "x" }, new String[0]));
		assertEquals("-1", new MaxAggregator().aggregate(new String[] { "-3", "-1" }, null));
		// An empty value counts as 0 in Max, and no values at all also give "0".
		assertEquals("0", new MaxAggregator().aggregate(new String[] { "-3", "", "-1" }, null));
		assertEquals("0", new MaxAggregator().aggregate(new String[0], null));
		// Average of no values throws ArithmeticException instead of returning a value as Max
		// does.
		assertThrows(ArithmeticException.class, () -> new AverageFunction().aggregate(new String[0], new String[0]));
	}

	@Test
	public void lookup() throws DriverException {
		// The second argument holds key=value pairs split by ";"; a key that is not there gives
		// null.
		assertEquals("2", new LookupFunction().evaluate(new String[] { "b", "a=1;b=2" }));
		assertNull(new LookupFunction().evaluate(new String[] { "c", "a=1;b=2" }));
		assertEquals("LookupFunction: Two parameters are required.", message(() -> new LookupFunction().evaluate(new String[] { "b" })));
	}

	@Test
	public void singleValueFormatter() throws DriverException {
		// formatAll checks the value count before format runs, so the two-value and no-value cases
		// fail first, and an error thrown by format is reported under the formatter's class name
		// instead of its own code.
		SingleValueFormatter upper = new SingleValueFormatter() {
			public String format(String v, String[] args) throws DriverException {
				if (v.isEmpty())
					throw new DriverException("x", "empty");
				return v.toUpperCase();
			}
		};
		assertEquals("ABC", upper.formatAll(new String[] { "abc" }, new String[0]));
		String name = StringUtils.getClassName(upper);
		assertEquals(name + ": This formatter accepts only single valued attributes.", message(() -> upper.formatAll(new String[] { "a", "b" }, null)));
		assertEquals(name + ": Attribute value is required.", message(() -> upper.formatAll(new String[0], null)));
		assertEquals(name + ": empty", message(() -> upper.formatAll(new String[] { "" }, null)));
	}

	@Test
	public void errorsAndValues() throws CloneNotSupportedException {
		DriverException copy = new ExceptionCopy(new DriverException("rsb:item", "msg", "HY000"));
		// The copy keeps code, message and SQL state but has no cause.
		assertEquals("rsb:item msg HY000", copy.getErrorCode() + " " + copy.getMessage() + " " + copy.getSqlState());
		assertNull(copy.getCause());
		IoException io = new DataIoException(211, "x");
		assertEquals(211 + "x", io.getCode() + io.getMessage());

		// A NamedValue built with two arguments has a value even when that value is null; one
		// built from a name alone has none, and clone keeps this.
		assertTrue(((NamedValue) new NamedValue("b", null).clone()).hasValue());
		assertFalse(((NamedValue) new NamedValue("a").clone()).hasValue());

		TimingState t = new TimingState();
		t.reset();
		// clone returns a separate object after reset.
		assertNotSame(t, t.clone());
	}
}
