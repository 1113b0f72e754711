package MideNia;

/**
 * Runs another operation in its place.
 */
public class RequestWrapper implements Executable {

	protected Executable inner;

	public RequestWrapper(Executable inner) {
		this.inner = inner;
	}

	@Override
	public void execute(CallContext context) throws DriverException {
		// Passes the same context on unchanged; exceptions go to the caller as thrown.
		inner.execute(context);
	}
}
