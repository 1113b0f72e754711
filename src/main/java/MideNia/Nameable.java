package MideNia;

/**
 * A type that has a name.
 */
public interface Nameable {
}
