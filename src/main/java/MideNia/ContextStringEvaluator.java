package MideNia;

/**
 *	Evaluates SQL nodes to strings within a given scope.
 */
class ContextStringEvaluator extends StringEvaluator
{

	private EvalScope context;

	/**
	 * Initializes the object.
	 */
	public ContextStringEvaluator(EvalScope context)
	{
		if (context == null) 
      {
         this.context = EvalScope.DEFAULT.snapshot();
      } 
      else
      {
		   this.context = context.snapshot();
      }
	}

	@Override
	public String evaluate(SqlNode node) throws Exception
	{
		QueryBuilder builder = QueryBuilder.create(this);
		builder.setScope(context);
		builder.setNode((BaseNode)node);
		return builder.build();
	}
	
}
