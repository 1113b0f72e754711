package MideNia;

/**
 * A comparison or logical expression such as {@code a = b} or {@code x AND y}.
 */
public class BinaryExpr extends EbayResponse {

	private final String operator;
	EbayResponse left;
	EbayResponse right;

	public BinaryExpr(String operator, EbayResponse left, EbayResponse right) {
		this.operator = operator;
		this.left = left;
		this.right = right;
	}

	public String getOperator() {
		return operator;
	}

	public EbayResponse getLeft() {
		return left;
	}

	public EbayResponse getRight() {
		return right;
	}

	@Override
	public void accept(ResultContext rc) throws Exception {
		rc.visit(this);
		left.accept(rc);
		right.accept(rc);
	}
}
