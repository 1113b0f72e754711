package MideNia;

/**
 * A statement that is told of each child node once the child's statement exists.
 */
public interface ContainerStatement extends Statement {

	void addChild(StatementNode child);
}
