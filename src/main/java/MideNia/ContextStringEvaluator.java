package MideNia;

/**
 *	Evaluates SQL nodes to strings within a given scope.
 */
class ContextStringEvaluator extends StringEvaluator
{

	private SqlDialect context;

	/**
	 * Initializes the object.
	 */
	public ContextStringEvaluator(SqlDialect context)
	{
		if (context == null) 
      {
         this.context = SqlDialect.DEFAULT.copy();
      } 
      else
      {
		   this.context = context.copy();
      }
	}

	@Override
	public String evaluate(SqlNode node) throws Exception
	{
		SqlBuilder builder = SqlBuilder.create(this);
		builder.setDialect(context);
		builder.setNode((BaseNode)node);
		return builder.build();
	}
	
}
