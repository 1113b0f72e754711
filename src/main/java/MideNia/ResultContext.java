package MideNia;

/**
 * A visitor over a statement tree; each kind of element has its own visit, which does nothing
 * unless overridden.
 */
public interface ResultContext {

	/**
	 * Any exception a visit throws goes to the caller.
	 */
	default void visit(TableName table) throws Exception {
	}

	default void visit(BaseNode node) throws Exception {
	}

	default void visit(ColumnNode column) throws Exception {
	}

	default void visit(ExpressionNode expr) throws Exception {
	}

	default void visit(FunctionNode call) throws Exception {
	}
}
