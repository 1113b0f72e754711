/*
 * Script condition tag recognised under the names if, rsb:if, api:if and arc:if. The node
 * constructor reads the attributes, rejects unknown ones, and requires attr or exp. execute calls
 * checkCondition. When it is true, the children run and an optional break or continue signal
 * follows; when it is false, the else block that addChild detached from the node runs instead. The
 * exp form evaluates a standalone expression and caches the boolean per expression text; the attr
 * form looks up an input item and attribute and applies the operator.
 */
package MideNia;

import java.util.Enumeration;

/// <summary>
/// 通用条件标签
/// </summary>
public class ConditionTag implements ContainerStatement {
    /**
     * Static, so all tags share it; results are keyed only by the evaluated expression text, which
     * works because the parsed expression is evaluated with no context.
     */
    private static final BooleanCache<String, Boolean> cache = new BooleanCache<>();

    // 标签名称
    static final TagNameSet tagNames = new TagNameSet("if", "rsb:if", "api:if", "arc:if");
    private String name = null;

    // 目标属性
    protected Expression attribute;
    protected String action; // 条件触发后的中断动作
    protected Statement elseBlock;
    protected Expression item;
    /**
     * Operators are lowercased in the constructor, and every check compares against lowercase
     * literals.
     */
    protected String operator = "notnull";
    protected Expression value;
    protected Expression expression;
    protected StatementNode node;

    public ConditionTag() {
        name = tagNames.nameFor("");
    }

    public ConditionTag(StatementNode node) throws ScriptException {
        this.node = node;
        name = tagNames.nameFor(node);

        // 读取属性
        this.elseBlock = null;
        int index = 0;
        for (Enumeration attrEnum = this.node.attributes.elements();
            attrEnum.hasMoreElements();
            ++index) {
            TagAttribute attr = (TagAttribute) attrEnum.nextElement();
            String attrName = attr.getName();
            String attrValue = attr.getValue();
            if (attrName.equalsIgnoreCase("attr")) {
                this.attribute = new Expression(attrValue, this.node);
            } else if (attrName.equalsIgnoreCase("value")) {
                this.value = new Expression(attrValue, this.node);
            } else if (attrName.equalsIgnoreCase("action")) {
                this.action = attrValue;
            } else if (attrName.equalsIgnoreCase("item")) {
                this.item = new Expression(attrValue, this.node);
            } else if (attrName.equalsIgnoreCase("operator")) {
                this.operator = StringUtils.toLowerCase(attrValue);
            } else if (attrName.equalsIgnoreCase("exp")) {
                this.expression = new Expression(attrValue, this.node);
            } else {
                // Attribute names match case-insensitively, and any name outside attr, value,
                // action, item, operator and exp stops parsing.
                throw new ScriptException(name, "Unknown attribute " + attrName + ".", this.node);
            }
        }

        if (this.attribute == null && this.expression == null) {
            throw new ScriptException(name, "Attribute 'attr' or 'exp' must be specified for " + name + ".", this.node);
        }
    }

    /**
     * The equals variants compare the text. lessthan and greaterthan try a numeric compare first,
     * so "9" is less than "10"; when either side fails to parse, they fall back to lexical
     * compareTo, so "b" is greater than "a". Any other operator, including null, notnull and
     * hasvalue, yields false.
     */
    private boolean compare(String left, String right) {
        boolean result = false;
        if (this.operator.equals("equals")) {
            return left.equals(right);
        } else if (this.operator.equals("equalsignorecase")) {
            return left.equalsIgnoreCase(right);
        } else if (this.operator.equals("notequals")) {
            return !left.equals(right);
        } else if (this.operator.equals("notequalsignorecase")) {
            return !left.equalsIgnoreCase(right);
        } else {
            try {
                double num1 = Double.parseDouble(left);
                double num2 = Double.parseDouble(right);
                if (this.operator.equals("lessthan")) {
                    if (num1 < num2) {
                        result = true;
                    }
                } else if (this.operator.equals("greaterthan")
                    && num1 > num2) {
                    result = true;
                }
            } catch (Exception ex) {
                if (this.operator.equals("lessthan")) {
                    if (left.compareTo(right) < 0) {
                        result = true;
                    }
                } else if (this.operator.equals("greaterthan")
                    && left.compareTo(right) > 0) {
                    result = true;
                }
            }
            return result;
        }
    }

    /// <summary>
    /// 标签执行入口
    /// </summary>
    @Override
    public void execute(RequestContext context) throws DriverException {
        // exit sits in finally, so enter and exit stay paired even when a child throws or a break
        // or continue signal leaves the tag.
        context.setLine(node.line);
        context.enter(this);

        try {
            // Children run only when the condition holds; otherwise the else block attached
            // through addChild runs instead.
            if (this.evaluate(context)) {
                Enumeration enumeration = this.node.getChildren().elements();
                while (enumeration.hasMoreElements()) {
                    Statement child = ((StatementNode) enumeration.nextElement()).statement;
                    if (child != null) {
                        child.execute(context);
                    }
                }

                // action only takes effect after all children ran under a true condition; values
                // other than break and continue are ignored.
                if (this.action != null) {
                    if (this.action.equalsIgnoreCase("break")) {
                        throw new BreakSignal(this.node);
                    }

                    if (this.action.equalsIgnoreCase("continue")) {
                        throw new ContinueSignal(this.node);
                    }
                }
            } else if (this.elseBlock != null) {
                this.elseBlock.execute(context);
            }
        } catch (DriverException ex) {
            context.reportError(this, ex);
            throw ex;
        } finally {
            context.exit(this);
        }

    }

    /// <summary>
    /// 计算条件
    /// </summary>
    protected boolean evaluate(RequestContext context) throws DriverException {
        return checkCondition(this, context);
    }

    /// <summary>
    /// 检查条件
    /// </summary>
    public static boolean checkCondition(ConditionTag tag, RequestContext context) throws DriverException {
        boolean result = false;

        // When exp is set it takes precedence, and attr, item, operator and value are not
        // consulted.
        if (tag.expression != null) {
            String expr = tag.expression.evaluate(context);
            // An expression that evaluates to null or empty yields false without being parsed or
            // cached.
            if (!StringUtils.isNullOrEmpty(expr)) {
                Boolean[] rs = new Boolean[]{false};
                if (ConditionTag.cache.tryGet(expr, rs)) {
                    result = rs[0];
                } else {
                    Expression exp = null;
                    try {
                        exp = Expression.parse(expr, 1);
                    } catch (ExpressionException ex) {
                        throw new ScriptException(tag.getName(), "Cannot parse expression: " + expr + ". Error: " + StringUtils.errorMessage(ex), tag.node);
                    }

                    if (exp != null) {
                        String rt = null;

                        try {
                            // The parsed expression gets a null context, so its result depends
                            // only on the text.
                            rt = exp.evaluate(null);
                        } catch (ExpressionException ex) {
                            throw new ScriptException(tag.getName(), "Failed to eval expression: " + expr + ". Error: " + StringUtils.errorMessage(ex), tag.node);
                        }

                        try {
                            // Text that is not a boolean falls back to truthiness, so "abc" gives
                            // true and "" gives false.
                            result = StringUtils.parseBoolean(rt, false);
                        } catch (NotBooleanException ex) {
                            // Any non-empty string counts as TRUE.
                            result = !StringUtils.isNullOrEmpty(rt);
                        }

                        // Only expressions that parsed and evaluated get cached; failures throw
                        // before this point, so they are retried on the next call.
                        ConditionTag.cache.put(expr, result);
                    }
                }
            }
        } else {
            RequestInput item = null;
            String attr = null;
            if (tag.item != null) {
                item = context.getInput(tag.item.evaluate(context));
            }
            if (tag.attribute != null) {
                int period = -1;

                // 目标为资源元素属性
                if ((period = tag.attribute.evaluate(context).indexOf('.')) != -1) {
                    item = context.getInput(tag.attribute.evaluate(context).substring(0, period));
                    attr = tag.attribute.evaluate(context).substring(period + 1);
                }
                // 目标为上下文元素属性
                else {
                    attr = tag.attribute.evaluate(context);
                    if (tag.item == null) {
                        item = context.getCurrentInput();
                    }
                }
            }

            // 目标元素不存在，只能计算算子 null、notnull 和 hasvalue
            if (item == null) {
                if (tag.operator.equals("null")) {
                    result = true;
                } else if (tag.operator.equals("hasvalue")) {
                    result = false;
                } else if (!tag.operator.equals("notnull")) {
                    String item_name = "";
                    if (tag.item != null) {
                        item_name = "Item " + tag.item.evaluate(context);
                    } else if (tag.attribute != null) {
                        item_name = "Attribute " + tag.attribute.evaluate(context);
                    }
                    throw new ScriptException(tag.getName(), item_name + " does not exist, only null and notnull operators can be evaluated.", tag.node);
                }
            } else if (attr != null) {
                String attr_value = null;
                int cnt = item.getValueCount(attr);
                String target_value = tag.value != null ? tag.value.evaluate(context) : null;
                // A comparison runs only when the attribute has exactly one value and value
                // resolves to non-null.
                if (cnt == 1 && target_value != null) {
                    // With one value and a non-null target, compare decides for every operator, so
                    // notnull or null with a value attribute yields false here.
                    result = tag.compare(item.getValue(attr), target_value);
                } else if (tag.operator.equals("null")) {
                    if (cnt == 0) {
                        result = true;
                    }
                } else if (tag.operator.equals("notnull")) {
                    if (cnt > 0) {
                        result = true;
                    }
                } else if (tag.operator.equals("hasvalue")) {
                    attr_value = item.getValue(attr);
                    if (attr_value != null && !attr_value.equals("")) {
                        result = true;
                    }
                } else {
                    // Reached for comparison operators when the count is not exactly one or value
                    // resolves to null. The message names the first matching cause: several
                    // values, then none, then a null target.
                    if (cnt > 1) {
                        throw new ScriptException(tag.getName(), "The attribute '" + attr + "' has more than one value. It cannot be compared with a single value.", tag.node);
                    }

                    if (cnt == 0) {
                        throw new ScriptException(tag.getName(), "The attribute '" + attr + "' does not exist.", tag.node);
                    }

                    throw new ScriptException(tag.getName(), "The value '" + tag.value + "' against which the attribute '" + attr + "' was being compared evaluates to null.", tag.node);
                }

            } else if (tag.operator.equals("notnull")) {
                result = true;
            } else if (!tag.operator.equals("null")) {
                throw new ScriptException(tag.getName(), "Only null and notnull operators can be evaluated on items, attribute must be specifed for other operators.", tag.node);
            }
        }

        return result;
    }

    /// <summary>
    /// 分离父子树节点
    /// </summary>
    /// <param name="child">子节点</param>
    @Override
    public void addChild(StatementNode child) {
        // Only Block children are detached and kept as the else block; a later Block replaces an
        // earlier one, and other children stay in the node.
        if (child.statement instanceof Block) {
            this.node.removeChild(child);
            this.elseBlock = child.statement;
        }
    }

    public String getName()
    {
       return this.name;
    }
}
