package MideNia;

/**
 * A statement or expression node: an element that can be walked.
 */
public interface SqlNode extends SqlElement, VisitableElement {
}
