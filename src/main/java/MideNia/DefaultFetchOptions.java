package MideNia;

/**
 * Options with a default size of 5.
 */
public class DefaultFetchOptions extends OptionsBase
{
	public DefaultFetchOptions(Object schema, Object table)
	{
		super( schema, table );
		// Every instance starts with a default size of 5 unless it is changed later.
		setDefaultSize( 5 );
	}
}
