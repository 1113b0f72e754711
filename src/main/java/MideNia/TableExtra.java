package MideNia;

/**
 * An extra object carried by a table reference.
 */
public class TableExtra {
}
