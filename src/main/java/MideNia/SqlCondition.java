package MideNia;

/**
 * A condition carried by a table reference.
 */
public class SqlCondition {
}
