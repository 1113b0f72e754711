package MideNia;

//-------------------------------------------------------------------------------------------------
//    Detects calls to CDS functions and CDS statements
//-------------------------------------------------------------------------------------------------
class CdsVisitor extends TreeRewriter  {

	/** Set to true when a call to a CDS function is found      */
    private boolean cdsSeen = false;
	/** Set to true when a CDS call statement is found      */
	private boolean cdsStatementSeen = false;

    /**
     * True only while neither a CDS function call nor a CDS call statement has been visited.
     */
    public boolean isClean() { return !cdsSeen && !cdsStatementSeen; }

	/*--------------------------------------------------------------------------*/
	/**  A top-level query calling a CDS function is returned unchanged.  */
	/*                                                                          */
	/** @param query - query to check    */
	/** @return query to process         */
    protected TableName rewriteTable(TableName query) throws Exception	{
        // Only a top-level query with no parent and no nested query is checked as a CDS function
        // call.
        if (query != null && !query.hasNestedQuery() && !query.hasParent()) {
            String value = query.getValue();

		    if (CdsFunctions.isCdsFunction(value) || CdsFunctions.isCdsFunctionAlias(value)) {
			    cdsSeen = true;
			    // The query is returned without visiting its children, and the flag makes isClean
			    // false.
			    return query;
		    }
        }

        return super.rewriteTable(query);
    }

	/*--------------------------------------------------------------------------*/
	/**  A call statement - check CDS.  */
	/*                                                                          */
	/** @param cmd - command to check    */
	/** @return modified command         */
	protected SqlElement rewriteNode(SqlElement cmd) throws Exception {
		// Call statements whose name is a CDS statement are returned unvisited and mark the
		// visitor.
		if (cmd instanceof CallStatement && CdsFunctions.isCdsStatement(cmd.getName())) {
			cdsStatementSeen = true;
			return cmd;
		}

		return super.rewriteNode(cmd);
	}
}
