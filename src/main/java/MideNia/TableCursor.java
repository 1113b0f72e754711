package MideNia;

/**
 * A cursor carried by a table reference.
 */
public class TableCursor {
}
