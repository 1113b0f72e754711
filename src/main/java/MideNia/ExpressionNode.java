package MideNia;

/**
 * The base of expression nodes. Only constant expressions evaluate to a value without a row.
 */
public abstract class ExpressionNode implements SqlNode, Cloneable, SqlElement {

	public boolean isConstant() {
		return false;
	}

	public TypedValue evaluate() {
		// A node that is not constant gives the null value.
		return TypedValue.nullValue();
	}

	public String getName() {
		return null;
	}

	public void accept(ResultContext rc) throws Exception {
		rc.visit(this);
	}

	@Override
	public Object clone() {
		try {
			// A shallow copy; fields that hold objects are shared with the original.
			return super.clone();
		} catch (CloneNotSupportedException e) {
			// Cannot happen, since the class implements Cloneable.
			throw new IllegalStateException(e);
		}
	}
}
