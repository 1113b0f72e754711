package MideNia;

/**
 * Marks a service type that Connection keeps by class.
 */
public interface ColumnMarker {
}
