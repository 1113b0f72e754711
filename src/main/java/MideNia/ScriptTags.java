package MideNia;

/**
 * Tells script tags from other markup: a bare name or one of the prefixes rsb:, api: and arc:.
 */
public class ScriptTags {

	public static boolean isScriptTag(String tagName) {
		// A name with no colon counts as a script tag; the prefixes are matched ignoring case.
		return tagName != null && (tagName.indexOf(':') < 0 || StringUtils.startsWith(tagName, "rsb:", true)
			|| StringUtils.startsWith(tagName, "api:", true) || StringUtils.startsWith(tagName, "arc:", true));
	}
}
