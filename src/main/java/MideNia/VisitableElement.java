package MideNia;

/**
 * An element that a ResultContext can walk.
 */
public interface VisitableElement {

	void accept(ResultContext rc) throws Exception;
}
