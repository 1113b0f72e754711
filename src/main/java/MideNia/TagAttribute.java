package MideNia;

/**
 * An attribute of a tag, as written.
 */
public class TagAttribute {

	private final String name;
	private final String value;

	/**
	 * The value is kept exactly as given.
	 */
	public TagAttribute(String name, String value) {
		this.name = name;
		this.value = value;
	}

	public String getName() {
		return name;
	}

	public String getValue() {
		return value;
	}
}
