package MideNia;

/*
 Collects table references from column comparisons.
 */
final class TableRefCollector implements ResultContext
{
   private final ObjectList<ElementPath> tables;
   private final ObjectList<ElementPath> aliases;

   /// <summary>
   /// Initializes the object.
   /// </summary>
   /// <param name="tables">Collected tables.</param>
   /// <param name="aliases">Aliases.</param>
   public TableRefCollector( ObjectList<ElementPath> tables, ObjectList<ElementPath>aliases )
   {
      this.tables = tables;
      this.aliases = aliases;
   }

   /// <summary>
   /// Visits the element.
   /// </summary>
   /// <param name="element">The element to visit.</param>
   @Override
   public void visit( ElementPath element ) throws DriverException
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
   public void visit( ExprNode expr) throws DriverException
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
   public static void collectTables( ElementPath path, ObjectList<ElementPath> tables) throws DriverException
   {
      // Derive the statement.
      if ( path.hasStatement() )
      {
         // Derive statement.
         SqlNode statement = path.getStatement();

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
      else if ( path.hasNested() )
      {
         // Wrap the nested path into a SELECT * statement.
         ElementPath nested = path.getNested();
         try
         {
            ObjectList columns = new ObjectList<>();
            columns.add(new WildcardItem());
            // Search underlying statment for all used tables.
            collectFromStatement(new SelectStatement(columns,null,null,
                  new ObjectList<FromItem>(), new ObjectList<EbayResponse>(), false, nested,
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
   private static void collectFromStatement( SqlNode statement, ObjectList<ElementPath> tables ) throws Exception
   {
      // Clone or alloc tables.
      ObjectList tablesCopy;
      if ( tables != null && tables.size() > 0 )
         tablesCopy = (ObjectList)tables.clone();
      else
         tablesCopy = new ObjectList();

      // Resolve column scopes.
      statement.accept(new ScopeResolver(tablesCopy, new ScopeFrame()));

      // Walk columns and refs.
      statement.accept(new ColumnRefWalker(tablesCopy));
   }
}
