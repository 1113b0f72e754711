/*
 * A BaseNode that carries a text label and does nothing when processed; cloning builds an
 * unlabelled instance through the private constructor, then copyState copies the base state and
 * the label.
 */
package MideNia;

public class NamedNode extends BaseNode {
  String label;

  public NamedNode(String label, NodeOwner owner)
  {
    super(owner);
    this.label = label;
  }

  private NamedNode(NodeOwner owner) {
    super(owner);
  }

  public String getLabel() {
    return this.label;
  }

  @Override
  public void process(ResultContext rc) throws Exception {
  }

  @Override
  public Object clone() {
    NamedNode other = new NamedNode(null);
    other.copyState(this);

    return other;
  }

  @Override
  protected void copyState(BaseNode other) {
    super.copyState(other);
    this.label = ((NamedNode)other).label;
  }
}
