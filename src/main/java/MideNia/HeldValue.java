package MideNia;

/**
 * The value a ValueHolder holds.
 */
public class HeldValue {
}
