package MideNia;

/**
 * The parts of a file name.
 */
public class FileNames {

	/** The name without its folder and extension. */
	public static String getBaseName(String path) {
		String name = HtmlUtils.getFileName(path);
		int dot = name.lastIndexOf('.');
		// Only the last dot counts: "a.tar.gz" gives "a.tar", and ".profile" gives "".
		return dot < 0 ? name : name.substring(0, dot);
	}

	/** The extension without its dot, "" when there is none. */
	public static String getExtension(String path) {
		String name = HtmlUtils.getFileName(path);
		int dot = name.lastIndexOf('.');
		// "a.tar.gz" gives "gz".
		return dot < 0 ? "" : name.substring(dot + 1);
	}
}
