/*
 * A TreeRewriter pass over a parsed SQL tree that rebuilds table references and resolves column
 * qualifiers. Simple table nodes, table references and table names all go through stripQualifiers,
 * which drops the name part when qualifyTable is false and the prefix part when qualifyColumn is
 * false, building a new TableName only when something changed. Columns that carry a table
 * qualifier have their index strings looked up through the mapper, and pickNames chooses which
 * parts are written back. All other nodes are left to the base rewriter.
 */
package MideNia;

public class TableNameMapper extends TreeRewriter {

  // The table and column mapper to use
  protected ConnectionBase mapper = null;
  
  // Whether table elements should be qualified
  private boolean qualifyTable = false;

  // Whether column elements should be qualified
  private boolean qualifyColumn = false;
	
  public TableNameMapper(ConnectionBase mapper, boolean qualifyTables, boolean qualifyColumns) {
    this.mapper = mapper;
    qualifyTable = qualifyTables;
    qualifyColumn = qualifyColumns;
  }
  
  @Override
  protected SqlElement rewriteNode(SqlElement node) throws Exception {
    if(node instanceof SimpleTableNode) {
      SimpleTableNode stn = (SimpleTableNode)node;
      
      // The new node is built from the stripped table alone.
      return new SimpleTableNode(
        stripQualifiers(stn.getTable()));
    }
    else if(node instanceof TableRefNode) {
      TableRefNode trn = (TableRefNode)node;
      
      // Alias and hints are always copied; the join condition only when one exists.
      if (trn.hasJoinCondition()) {
        return new TableRefNode(stripQualifiers(trn.getTable()), trn.getAlias(),
                                trn.getJoinCondition(), trn.getHints());
      } 
      else {
        return new TableRefNode(stripQualifiers(trn.getTable()), trn.getAlias(),
                                trn.getHints());
      }
    }
    
    return super.rewriteNode(node);
  }
  
  @Override
  protected TableName rewriteTable(TableName t) throws Exception {
    // Stripping happens before the base rewrite, so the base class sees the stripped name.
    return super.rewriteTable(stripQualifiers(t));
  }
  
  @Override
  protected ColumnNode rewriteColumn(ColumnNode c) throws Exception {
  	// Columns without a table qualifier pass through unchanged.
  	if(!StringUtils.isNullOrEmpty(c.table)) {
      int parsedKind = ConnectionBase.parseKind(c.table);
  		boolean isQualifiedName = ConnectionBase.isQualified(parsedKind);

      String[] names = null;
      
      // For catalog-only kinds, firstIndex serves as both catalog and object index and secondIndex
      // is cleared.
      if (ConnectionBase.isCatalogOnly(parsedKind)) {
        names = lookupNames(c.table, c.firstIndex, null, c.firstIndex, 
            isQualifiedName);
        
        c.table = names[0];
        c.firstIndex = names[2];
        c.secondIndex = "";
        
      }
  		else {
        names = lookupNames(c.table, c.firstIndex, c.firstIndex, c.secondIndex,
            isQualifiedName);
        
        c.table = names[0];
        c.firstIndex = names[1];
        c.secondIndex = names[2];
  		}
    } 
    
    return super.rewriteColumn(c);
  }
	
  protected String[] lookupNames(String table, String catalog, String schema,
      String object, boolean isQualifiedName) throws Exception {
    // Null or non-numeric indexes become -1, e.g. "2" gives 2 and null gives -1.
    int catalogIndex = StringUtils.toInt(catalog, -1);
    int schemaIndex = StringUtils.toInt(schema, -1);
    int objectIndex = StringUtils.toInt(object, -1);
    
    return ConnectionBase.pickNames(mapper.lookup(table, catalogIndex, schemaIndex,
        objectIndex, isQualifiedName), catalogIndex, schemaIndex, objectIndex);
  }
  
  private TableName stripQualifiers(TableName path) {
    if(path != null) {
      String oName = path.getName();
      String oSchema = path.getPrefix();
      
      if (!qualifyTable) { oName = null; }
      if (!qualifyColumn) { oSchema = null; }
      
      // The comparison ignores case, so a difference in case alone does not cause a rebuild.
      if (!StringUtils.equalsIgnoreCase(oName, path.getName()) || !StringUtils.equalsIgnoreCase(oSchema, path.getPrefix())) {
        return TableName.withParts(oName, oSchema, path.getValue()).setPrefix(path.getDefaultValue()).setFilter(path.getFilter()).setParent(path.getParent()).setNestedQuery(path.getNestedQuery()).setCondition(path.getCondition()).setExtra(path.getExtra()).setOrderBy(path.getOrderBy()).build();
      }
    }
    
    return path;
  }
}
