package MideNia;

/**
 * A source of named option values.
 */
public interface OptionSource {

	String getOption(String name);
}
