package MideNia;

/**
 * The common base of settings and text entries.
 */
public abstract class BaseEntry {
}
