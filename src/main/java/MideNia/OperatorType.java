package MideNia;

/**
 * The arithmetic operators of BinaryOperation.
 */
public enum OperatorType {
	/**
	 * valueOf needs the exact spelling, BitwiseAND included.
	 */
	PLUS, MINUS, MULTIPLY, DIVIDE, MODULUS, CONCAT, BitwiseAND
}
