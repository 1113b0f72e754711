package MideNia;

/**
 * Marks a type.
 */
public interface TypeMarker {
}
