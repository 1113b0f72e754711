package MideNia;

/**
 * The base of the sign-in handlers: builds the sign-in URL and pushes it as the row "url".
 */
public abstract class BaseAuthProcessor extends ApiCallBuilder {

	/**
	 * The URL reaches the caller through the context as the row "url".
	 */
	public abstract void buildAuthorizationUrl(CallContext context) throws DriverException;
}
