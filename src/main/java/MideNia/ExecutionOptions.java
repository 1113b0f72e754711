package MideNia;

/**
 * Options of a command's execution.
 */
public class ExecutionOptions {
}
