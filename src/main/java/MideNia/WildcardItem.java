package MideNia;

/**
 * The {@code *} of a column list.
 */
public class WildcardItem extends EbayResponse {

	@Override
	public String getName() {
		return "*";
	}
}
