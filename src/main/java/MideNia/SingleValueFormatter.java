package MideNia;

//////////////////////////////////////////////////////////
// SingleValueFormatter class
// Base class for formatters which accept only a single
// attribute value. Any error is reported as a
// DriverException.
// A given formatter must implement only format().
//////////////////////////////////////////////////////////

public abstract class SingleValueFormatter    {
	public abstract String format(String attibuteValue, String[] Arguments) throws DriverException;

	public String formatAll(String[] attributeValues, String[] arguments) throws DriverException    {
		try  {
			// Exactly one value is accepted; any failure, including from format, is rethrown as a
			// DriverException with this class name.
			if (attributeValues.length>1)
				throw new DriverException(StringUtils.getClassName(this),
										   "This formatter accepts only single valued attributes.");
			else
				if (attributeValues.length<1)
					throw new DriverException(StringUtils.getClassName(this),
											   "Attribute value is required.");
				else
					return format(attributeValues[0], arguments);
		} catch (Exception e) {
			throw new DriverException(StringUtils.getClassName(this),
									   StringUtils.errorMessage(e));
		}
	};
}
