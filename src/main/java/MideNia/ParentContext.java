package MideNia;

/**
 * The context a command is created in.
 */
public interface ParentContext {
}
