package MideNia;

/**
 * A handler of one SQL command on a connection. As an operation of a call it takes both from the
 * call's objects "connection" and "query".
 */
public interface OperationHandler extends Executable {

	void execute(ConnectionConfig connection, SqlCommand command, OperationContext context) throws DriverException;

	@Override
	default void execute(CallContext context) throws DriverException {
		// The "query" object must be a SqlCommand, or the cast throws ClassCastException; a
		// missing object is passed on as null.
		execute(context.getConnection(), (SqlCommand) context.getObject("query"), new OperationContext(context));
	}
}
