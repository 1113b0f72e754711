package MideNia;

import java.util.Enumeration;

/**
 *
 *	Tag that runs its children; allowed only within a call or enum tag.
 */
public class LastTag implements Statement
{
  /**
	 *	names for this tag.
	 */
	static final TagNameSet tagNames = new TagNameSet("last", "rsb:last", "api:last", "arc:last");
   private String name = null;

  /**
	 *	The node.
	 */
	private StatementNode node;

	/** 
	 *	Constructs the object.
	 *	Throws an exception if validation fails.
	 */
	public LastTag(StatementNode node) throws ScriptException{
		this.node = node;
      this.name = LastTag.tagNames.nameFor(node);
	
		StatementParserFactory.createParser(this.node.getParent());

		if(!(this.node.getParent().statement instanceof CallTag) && !(this.node.getParent().statement instanceof EnumTag))
		{
			throw new ScriptException(getName(),
                                     getName() + " can only be within " +
												 TagNameSet.siblingName(getName(), "call") + " or "
												 + TagNameSet.siblingName(getName(), "enum") + ".", this.node);
		}
		
		// The tag takes no attributes.
		if((node.attributes != null) && (node.attributes.size() != 0))
		{
			throw new ScriptException(getName(),getName() + " should not have any attributes.", this.node);
		}
	}
	
  /**
	 *	Executes the tag.
	 */
	@Override
	public void execute(RequestContext context) throws DriverException
	{
		context.setLine(node.line);
		context.enter(this);
		try
		{
			Enumeration nodesEnum = this.node.getChildren().elements();
			while(nodesEnum.hasMoreElements())
			{
				Statement statement = ((StatementNode)nodesEnum.nextElement()).statement;

				if (statement != null) 
            {
               statement.execute(context);
            }
			}
		}
		catch(DriverException ex)
		{
			context.reportError(this, ex);
			throw ex;
		}
		finally
		{
			context.exit(this);
		}
	}
	
	public String getName(){
		return name;
	}
}
