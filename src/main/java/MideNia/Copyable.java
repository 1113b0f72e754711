package MideNia;

/**
 * An object that copies itself.
 */
public interface Copyable {

	Object clone();
}
