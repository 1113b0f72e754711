package MideNia;

/*
 Collects table references from column comparisons.
 */
final class TableRefCollector implements ResultContext
{
   private final ObjectList<TableName> tables;
   private final ObjectList<TableName> aliases;

   /// <summary>
   /// Initializes the object.
   /// </summary>
   /// <param name="tables">Collected tables.</param>
   /// <param name="aliases">Aliases.</param>
   public TableRefCollector( ObjectList<TableName> tables, ObjectList<TableName>aliases )
   {
      this.tables = tables;
      this.aliases = aliases;
   }

   /// <summary>
   /// Visits the element.
   /// </summary>
   /// <param name="element">The element to visit.</param>
   @Override
   public void visit( TableName element ) throws DriverException
   {
      // Nothing to do.
   }

   /// <summary>
   /// Visits the node.
   /// </summary>
   /// <param name="node">The node to visit.</param>
   @Override
   public void visit( BaseNode node) throws DriverException
   {
      // Nothing to do.
   }

   /// <summary>
   /// Visits the column node.
   /// </summary>
   /// <param name="column">The column node to visit.</param>
   @Override
   public void visit( ColumnNode column ) throws DriverException
   {
      // Nothing to do.
   }

   /// <summary>
   /// Visits the expression node.
   /// </summary>
   /// <param name="expr">The expression node to visit.</param>
   @Override
   public void visit( ExpressionNode expr) throws DriverException
   {
      // Check for a simple join expression.
      if ( expr instanceof BinaryExpr )
      {
         BinaryExpr binExpr = (BinaryExpr)expr;

         // Comparisons against literals or expressions are skipped; only column-to-column
         // comparisons count as joins.
         if ( !( binExpr.getLeft() instanceof ColumnNode ) )
            return;

         if ( !( binExpr.getRight() instanceof ColumnNode ) )
            return;

         ColumnNode lColumn = (ColumnNode)binExpr.getLeft();
         ColumnNode rColumn = (ColumnNode)binExpr.getRight();

         //  Update the list of collected tables from columns.
         ColumnRefWalker.collect( lColumn, tables, aliases );
         ColumnRefWalker.collect( rColumn, tables, aliases );
      }
   }

   /// <summary>
   /// Visits the function node.
   /// </summary>
   /// <param name="call">The function call node to visit.</param>
   @Override
   public void visit( FunctionNode call ) throws DriverException
   {
      // Nothing to do.
   }

   /// <summary>
   /// Finds used tables.
   /// </summary>
   /// <param name="path">The statement path hierarchical class.</param>
   /// <param name="tables">Collected tables.</param>
   public static void collectTables( TableName path, ObjectList<TableName> tables) throws DriverException
   {
      // Derive the statement.
      if ( path.hasNestedQuery() )
      {
         // Derive statement.
         SqlNode statement = path.getNestedQuery();

         // Search underlying statment for all used tables.
         try
         {
            collectFromStatement( statement, tables );
         }
         catch( Exception ex )
         {
            throw ErrorWrapper.wrap(ex, new ErrorInfo(ErrorCategory.SQL, StringUtils.errorMessage(ex)));
         }
      }
      else if ( path.hasParent() )
      {
         // Wrap the nested path into a SELECT * statement.
         TableName nested = path.getParent();
         try
         {
            ObjectList columns = new ObjectList<>();
            columns.add(new WildcardItem());
            // Search underlying statment for all used tables.
            collectFromStatement(new SelectCommand(columns,null,null,
                  new ObjectList<FromItem>(), new ObjectList<ExpressionNode>(), false, nested,
                  new ObjectList<OrderItem>(),false,null,null,false,null), tables);
         }
         catch( Exception ex )
         {
            throw ErrorWrapper.wrap(ex, new ErrorInfo( ErrorCategory.SQL, StringUtils.errorMessage(ex)));
         }
      }
   }

   /// <summary>
   /// Collects fully qualified table references from the underlying SQL statement.
   /// </summary>
   /// <param name="statement">The SQL statement.</param>
   /// <param name="tables">Collected tables.</param>
   private static void collectFromStatement( SqlNode statement, ObjectList<TableName> tables ) throws Exception
   {
      // Use or alloc tables.
      ObjectList collected;
      if ( tables != null )
         collected = tables;
      else
         collected = new ObjectList();

      // Resolve column scopes.
      ScopeFrame frame = new ScopeFrame();
      statement.accept(new ScopeResolver(collected, frame));

      // Walk columns and refs.
      statement.accept(new ColumnRefWalker(collected, frame));
   }
}
