/*
 * Holds one operator and two child expression nodes, and computes constant results from them.
 * evaluate first checks isConstant, which needs both children present and constant. It then
 * evaluates each child and passes the two values to the static applyOperator; a non-constant node
 * yields the null value. applyOperator turns a null operand into a null result, concatenates
 * strings for CONCAT and for PLUS on two STRING operands, and otherwise works in double
 * arithmetic, returning a DOUBLE-typed value.
 */
package MideNia;

/*--------------------------------------------------------------------------------*/
// Class BinaryOperation                                                
//
// Purpose:                                                             
//     Represents a binary operation between two expressions    
//                                                                      
/*--------------------------------------------------------------------------------*/
public final class BinaryOperation extends ExpressionNode  {

    private final OperatorType operator;
    private final ExpressionNode left;
    private final ExpressionNode right;

    public BinaryOperation(OperatorType operator, ExpressionNode left, ExpressionNode right)  {

        this.operator = operator;
        this.left = left;
        this.right = right;
    }

    public OperatorType getOperator()  {

        return operator;
    }

    /**
     * Maps the operator to its SQL text; any operator other than these seven returns null.
     */
    public String getOperatorSymbol()  {

        if(OperatorType.PLUS == operator) return "+";
        if(OperatorType.MINUS == operator) return "-";
        if(OperatorType.MULTIPLY == operator) return "*";
        if(OperatorType.DIVIDE == operator) return "/";
        if(OperatorType.MODULUS == operator) return "%";
        if(OperatorType.CONCAT == operator) return "||";
        if(OperatorType.BitwiseAND == operator) return "&";
        return null;
    }

    /**
     * Both children must exist: a node with a missing side is never constant, so evaluate returns
     * the null value for it instead of dereferencing null.
     */
    public boolean isConstant()  {

        if(left != null && right != null)
            return left.isConstant() && right.isConstant();
        else
            return false;
    }

    /*--------------------------------------------------------------------------*/
    /** Performs the operation specified by the operator using the operands      */
    /*                                                                          */
    /** @param operator  The operator to apply                    */
    /** @param leftValue - left constant operand     */
    /** @param rightValue - right constant operand    */
    /** @return value to be returned by constant operation         */
    /*--------------------------------------------------------------------------*/
    public static TypedValue applyOperator(OperatorType operator, TypedValue leftValue, TypedValue rightValue)  {

        // The null check comes before every operator test, so even CONCAT with one null operand
        // yields the null value rather than a string.
        if(leftValue == null || ValueType.NULL == leftValue.getType())
            return TypedValue.nullValue();
        else if(rightValue == null || ValueType.NULL == rightValue.getType())
            return TypedValue.nullValue();

        else  {

            // Both operands are rendered as strings first; the numeric branch reparses these
            // strings, so a non-STRING value is used only through its string form.
            String sLeftValue = leftValue.asString(null);
            String sRightValue = rightValue.asString(null);

            //for the concat operator, concat the strings; do not add them via +
            if(OperatorType.CONCAT == operator)
                return new TypedValue(ValueType.STRING, sLeftValue + sRightValue);

            //same for the + operator - if both operands are strings then concat
            else if((OperatorType.PLUS == operator) && 
                    (leftValue.getType() == ValueType.STRING) && (rightValue.getType() == ValueType.STRING))
                return new TypedValue(ValueType.STRING, sLeftValue + sRightValue);

            //else the operands are treated as numbers
            else  {

                double dLeftValue = 0;
                double dRightValue = 0;

                // A parse that throws is swallowed and leaves that operand at 0.
                try  {
        
                    dLeftValue = StringUtils.toDouble(sLeftValue, 0.0);
                }
                catch(Exception ex)  {
                }
                
                try  {

                    dRightValue = StringUtils.toDouble(sRightValue, 0.0);
                }
                catch(Exception ex)  {
                }
                
                // Any operator not handled below leaves the result at 0.
                double result = 0;

                if(OperatorType.PLUS == operator)
                    result = dLeftValue + dRightValue;
                else if(OperatorType.MINUS == operator)
                    result = dLeftValue - dRightValue;
                else if(OperatorType.MODULUS == operator)
                    result =  dLeftValue % dRightValue;
                else if(OperatorType.MULTIPLY == operator)
                    result =  dLeftValue * dRightValue;
                else if(OperatorType.BitwiseAND == operator)
                    result =  (long) dLeftValue & (long) dRightValue;
                else if(OperatorType.DIVIDE == operator)  {

                    // Only division guards a zero divisor, throwing a localized runtime error
                    // instead of producing infinity.
                    if(dRightValue == 0)
                        throw new RuntimeException(MessageLocalizer.localize("Divide by zero."));
                    else
                        result =  dLeftValue / dRightValue;
                }

                // Every numeric branch returns a DOUBLE-typed value, even when both inputs were
                // whole numbers.
                return new TypedValue(java.sql.Types.DOUBLE, Double.valueOf(result), null);
            }
        }
    }

    /*--------------------------------------------------------------------------*/
    /** Returns the result of the operation built from the constant operands     */
    /*                                                                          */
    /** @return value to be returned by constant operation         */
    /*--------------------------------------------------------------------------*/
    public TypedValue evaluate()  {

        if(isConstant())  {

            // Children are evaluated recursively on each call; nothing is cached.
            return applyOperator(operator, left.evaluate(), right.evaluate());
        }

        else
            return TypedValue.nullValue();
    }

    public ExpressionNode getLeft()  {

        return left;
    }

    public ExpressionNode getRight()  {

        return right;
    }

    public Object clone()  {

        // The copy shares the same child node objects with this node; only the BinaryOperation
        // itself is new.
        return new BinaryOperation(operator, left, right);
    }

    /**
     * Empty override: this node does nothing with a visited child.
     */
    protected void visitChild(ExpressionNode response)  {}
}
