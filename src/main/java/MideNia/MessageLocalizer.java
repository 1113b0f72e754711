package MideNia;

/**
 * Gives the text of a message in the user's language; the messages exist in English only.
 */
public final class MessageLocalizer {

	private MessageLocalizer() {
	}

	public static String localize(String text) {
		// Returns the text unchanged, since English is the only language.
		return text;
	}
}
