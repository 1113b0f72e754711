package MideNia;

/**
 * Builds the DriverException of a named function, with "{n}" in the message replaced by args[n].
 */
public final class ErrorBuilder {

	private ErrorBuilder() {
	}

	public static DriverException create(String name, String message, Object... args) {
		String[] texts = new String[args.length];
		for (int i = 0; i < args.length; i++)
			texts[i] = String.valueOf(args[i]);
		return new DriverException(name, StringUtils.format(message, texts));
	}
}
