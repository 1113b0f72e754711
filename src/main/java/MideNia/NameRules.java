package MideNia;

/**
 * Rules for names: a valid name has at least one letter or digit.
 */
public final class NameRules {

	private NameRules() {
	}

	public static boolean isValid(String name) {
		// Letters and digits of any script count; a name of only spaces or punctuation is invalid.
		return name != null && name.chars().anyMatch(Character::isLetterOrDigit);
	}
}
