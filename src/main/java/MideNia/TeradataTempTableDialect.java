/*
 * Adapts the base dialect to a Teradata JDBC connection that supports global temporary tables.
 * createTempTable copies the original table's columns into a GLOBAL TEMPORARY table through
 * TempTableHelper. mergeTempTable later reads those columns again and builds a MERGE INTO that
 * upserts the temp rows into the original table. Both methods quote the hint's name parts the same
 * way, so a merge reaches the table created earlier only when given the same hint. getDataTypeInfo
 * lists the types used for column mapping, the inner ColumnTypeAlterer issues ALTER statements for
 * column changes, and generateSql falls back to a generic builder when no connection exists.
 */
package MideNia;

import java.sql.SQLException;
import java.sql.Types;
import java.util.HashMap;
import java.util.Vector;

/**
 * Dialect for the Teradata driver with global temporary table support.
 */
public class TeradataTempTableDialect extends BaseDialect
{
	// * Constructors * -----------------------------------------------------------------------------------------------
	public TeradataTempTableDialect(ConnectionInfo connInfo)
	{
		// Connection info goes to BaseDialect unchanged.
		super(connInfo);
	}

	// * BaseDialect overrides * --------------------------------------------------------------------------------------
	@Override
	public ConnectionOptions getOptions()
	{
		// Starts from the base options so that the temp-table flag is the only difference.
		ConnectionOptions result = super.getOptions();
		result.tempTableSupport = true;
		return result;
	}

	@Override
	protected TableNameMapper createHelper()
	{
		return new TableNameMapper( this, false, true );
	}

	/**
	 * Creates a global temporary table named after the given hint, with the
	 * columns of the original table, optionally dropping an existing one first.
	 * It returns the path of the created table.
	 */
	@Override
	public TableName createTempTable(TableName originalTable,
			TableName tempTableHint,
			boolean dropExisting,
			QueryOptions options) throws Exception 
	{
		// The value, name and prefix of the hint are each quoted separately before the name is
		// rebuilt, so rendering yields quoted identifiers; mergeTempTable repeats exactly this
		// construction.
		String tableName = quoteName(tempTableHint.getValue());
		TableName tempTable = TableName.withParts(
				quoteName(tempTableHint.getName())
				, quoteName(tempTableHint.getPrefix())
				, tableName)
				.build();
		
		// Dropping is best effort: any failure, such as no table to drop, is logged as a warning
		// at level 2 and creation still goes ahead.
		if (dropExisting)
		{
			String sTable = tempTable.render();
			// The rendered, already quoted temp name is substituted for {0}.
			String statement = StringUtils.format("DROP TABLE {0} ALL", sTable);
			// The drop runs as an UNKNOWN-type command with no parameters, executed once through
			// executeCommand.
			SqlCommand drop = new SqlCommand( statement, null, SqlCommandType.UNKNOWN );
			try 
			{
				// * just drop the table
				executeCommand( new ExecutableCommand( drop, 1 ), null, 0 );
			}
			catch (Exception ex)
			{
				// * just warn
				logMessage( 2, "Unable to drop the temp table[{0}], error: {1}", new Object[] { sTable, StringUtils.stackTraceOf( ex ) } );
			}
		}

		// Failures from validation, column lookup or creation are all rethrown below as one driver
		// error naming the temp table.
		try
		{
			// Both the original and the temp name need a non-empty table part; the temp name is
			// checked after quoting.
			if (originalTable == null || StringUtils.isNullOrEmpty( originalTable.getValue() ) || tempTable == null || StringUtils.isNullOrEmpty( tempTable.getValue() ))
				throw new Exception( "Lack of the original table name or temp table name." );
	
			// Columns come from the original table's metadata with no column filter, so the temp
			// table mirrors the full layout.
			ColumnInfo[] originalColumns = getColumns( originalTable.getName(), originalTable.getPrefix(),
					originalTable.getValue(), null );
	        // A null or empty column list stops creation before any DDL is issued.
	        if (originalColumns == null || originalColumns.length < 1)
	            throw new Exception( "Lack of the column information." );

	        // The table kind and the PRESERVE literal are handed to TempTableHelper together with
	        // the options that govern creation.
	        TempTableHelper.create(this,
	        		tempTable, 
	        		originalColumns, 
	        		"GLOBAL TEMPORARY", 
	        		"PRESERVE",
	        		options);

	        // The returned name carries the quoted parts rather than the raw hint.
	        return tempTable;
        }
        catch (Exception ex)
        {
            // The ternary keeps error reporting from failing when there is no temp name to render.
            throw ErrorFactory.create( getConnectionInfo(), "Failed to create the temp table '{0}'. Error message: [{1}].",
                new Object[]{ tempTable == null ? "" : tempTable.render(), StringUtils.stackTraceOf( ex ) } );
        }
	}

	/**
	 * Merges the rows of the two given tables with a MERGE INTO statement,
	 * matching rows on the key columns (or on all other columns when there are none).
	 */
	@Override
	public void mergeTempTable( TableName originalTable,
			TableName tempTableHint,
			QueryOptions options) throws Exception 
	{
		// Names are validated before any work; when one is missing, both table names are reported
		// as UNKNOWN because neither may be renderable.
		if (originalTable == null || StringUtils.isNullOrEmpty( originalTable.getValue() ) || tempTableHint == null || StringUtils.isNullOrEmpty( tempTableHint.getValue() ))
			throw ErrorFactory.create( getConnectionInfo(), "Failed to merge temp table '{0}' to table '{1}'. Error message: [{2}].",
		              new Object[] { "UNKNOWN", "UNKNOWN", "Both the source table name and the temp table name are required." } );

		// These start as null so the finally block can tell a failed or empty lookup from a
		// successful one.
		ColumnInfo[] originalColumns = null;
		Exception error = null;

		// Same quoting as in createTempTable, so the same hint resolves to the table created
		// there.
		String tableName = quoteName(tempTableHint.getValue());
		TableName tempTable = TableName.withParts(
			quoteName(tempTableHint.getName())
			, quoteName(tempTableHint.getPrefix())
			, tableName)
			.build(); 
		
		// A lookup exception is kept rather than thrown, so the finally block can report it
		// together with both table names.
		try
		{
			originalColumns = getColumns(originalTable.getName(), originalTable.getPrefix(),
					originalTable.getValue(), null );
		}
		catch (Exception e)
		{
			error = e;
		}
		finally 
		{
			// This throw replaces any caught exception. The message carries the saved stack trace
			// when the lookup threw, or a generic text when it returned no columns.
			if (originalColumns == null || originalColumns.length == 0)
				throw ErrorFactory.create( getConnectionInfo(), "Failed to merge temp table '{0}' to table '{1}'. Error message: [{2}].",
			              new Object[] { originalTable.render(), formatTableName(tempTable), error != null 
			              ? StringUtils.stackTraceOf( error ) : "Failed to retrieve the source table schema" } );
		}
		
		// A merge failure is rethrown with the original and temp names and the stack trace.
		try 
		{
			// This dialect is passed as the connection, so quoting and table-name formatting in
			// the statement follow its rules.
			executeMerge( this,           		
				originalTable,           		
				originalColumns, 
				tempTable, 
				options
			);
		}
		catch (Exception ex)
        {
            throw ErrorFactory.create( getConnectionInfo(), "Failed to merge temp table '{0}' to table '{1}'. Error message: [{2}].",
                new Object[]{ originalTable.render(), formatTableName(tempTable), StringUtils.stackTraceOf( ex ) } );
        }
	}

	/**
	 * Generates SQL statement for given BaseNode using current connection
	 * or general rules for this Dialect when there is no Connection.
	 * 
	 * @return String with the SQL statement
	 */
	@Override
	public String generateSql( BaseNode select ) throws Exception
	{
		// With a live connection, SQL generation is delegated entirely; the code below runs only
		// when none exists.
		ConnectionBase cnb = getConnection();
		if (cnb != null)
			// * relied on the connection
			return cnb.generateSql(select);

		// * relied on own logic
		SqlCommand command = new SqlCommand(select);
		// Logging happens only on the fallback path and only when a logger is set.
		if (log != null)
			log.logCommand(command);
		
		// * use the general builder
		SqlBuilder builder = SqlBuilder.forDialect( new SqlDialect() );

		// * return built statement
		return builder.renderNode( command.getStatement() );
	}

	/**
	 * Null or empty driver names give false; otherwise the name must contain the fixed driver
	 * class name.
	 */
	public static boolean isTeradataDriver( String driver )
	{
		return !StringUtils.isNullOrEmpty( driver ) && StringUtils.contains( driver, "cdata.jdbc.teradata.TeradataDriver", true );
	}

	/**
	 * connStr, driverName and props are ignored; the same driver class is always loaded.
	 */
	@Override
	protected JdbcDriver createDriver( String connStr, String driverName, HashMap<String, String> props ) throws Exception
	{
		return JdbcDriver.forClassName( "cdata.jdbc.teradata.TeradataDriver" );
	}

	/**
	 * Column changes go through the inner alterer, using a schema reader created from this
	 * dialect's context.
	 */
	@Override
	protected ColumnChanger createColumnChanger()
	{
		return new ColumnTypeAlterer( this, this.context.createSchemaReader() );
		
	}

	/**
	 * Data types supported by the Teradata driver.
	 */
	@Override
	protected Vector getDataTypeInfo() throws SQLException
	{
		// A fresh TypeInfo is created before each entry because every block overwrites the fields
		// of type, and the vector keeps the reference.
		Vector types = new Vector();
		TypeInfo type;
		
		type = new TypeInfo(); 
		// VARCHAR allows lengths up to 32000, and the alias uuid maps to this entry as well.
		type.typeName = "VARCHAR";
		type.dataType = Types.VARCHAR;
		type.precision = 32000;
		type.createFormat = type.typeName;
		type.createParams = "length";
		type.localTypeName = "VARCHAR";
		type.nullable = false;
		type.caseSensitive = true;
		type.maximumScale = null;
		type.minimumScale = null;
		type.aliases = new String[] { "uuid" };
		types.add( type );

		type = new TypeInfo(); 
		// Both CLOB entries have unbounded precision and render the length into {0}, e.g. a length
		// of 100000 gives CLOB(100000).
		type.typeName = "CLOB";
		type.dataType = Types.VARCHAR;
		type.precision = Integer.MAX_VALUE;
		type.createFormat = type.typeName + "({0})";
		type.createParams = "length";
		type.localTypeName = "VARCHAR";
		type.nullable = false;
		type.caseSensitive = true;
		type.maximumScale = null;
		type.minimumScale = null;
		types.add( type );
		
		type = new TypeInfo(); 
		type.typeName = "CHAR";
		type.dataType = Types.CHAR;
		type.precision = 32000;
		type.createFormat = type.typeName;
		type.createParams = "length";
		type.localTypeName = "CHAR";
		type.nullable = false;
		type.caseSensitive = true;
		type.maximumScale = null;
		type.minimumScale = null;
		type.aliases = new String[] { "uuid" };
		types.add( type );

		// This second CLOB entry reports CHAR as its data type but records VARCHAR as its base
		// type.
		type = new TypeInfo(); 
		type.typeName = "CLOB";
		type.baseDataType = Types.VARCHAR;
		type.dataType = Types.CHAR;
		type.precision = Integer.MAX_VALUE;
		type.createFormat = type.typeName + "({0})";
		type.createParams = "length";
		type.localTypeName = "CHAR";
		type.nullable = false;
		type.caseSensitive = true;
		type.maximumScale = null;
		type.minimumScale = null;
		types.add( type );
		
		type = new TypeInfo(); 
		type.typeName = "BYTEINT";
		// BYTEINT is registered under the boolean JDBC type code.
		type.dataType = Types.BOOLEAN;
		// Unlike the character and binary types, BYTEINT takes no create parameters and is
		// nullable.
		type.precision = 1;
		type.createFormat = type.typeName;
		type.createParams = null;
		type.localTypeName = "BYTEINT";
		type.nullable = true;
		type.caseSensitive = true;
		type.maximumScale = null;
		type.minimumScale = null;
		types.add( type );
		
		type = new TypeInfo(); 
		// BYTE and VARBYTE accept lengths up to 64000, written into {0}, e.g. VARBYTE(200).
		type.typeName = "BYTE";
		type.dataType = Types.BINARY;
		type.precision = 64000;
		type.createFormat = type.typeName + "({0})";
		type.createParams = "length";
		type.localTypeName = "BINARY";
		type.nullable = false;
		type.caseSensitive = true;
		type.maximumScale = null;
		type.minimumScale = null;
		types.add( type );
		
		type = new TypeInfo(); 
		type.typeName = "VARBYTE";
		type.dataType = Types.VARBINARY;
		type.precision = 64000;
		type.createFormat = type.typeName + "({0})";
		type.createParams = "length";
		type.localTypeName = "VARBINARY";
		type.nullable = false;
		type.caseSensitive = true;
		type.maximumScale = null;
		type.minimumScale = null;
		types.add( type );
		
		type = new TypeInfo(); 
		type.typeName = "BIGINT";
		type.dataType = Types.BIGINT;
		type.precision = 19;
		type.createFormat = type.typeName;
		type.createParams = null;
		type.localTypeName = "BIGINT";
		type.nullable = true;
		type.caseSensitive = true;
		type.maximumScale = null;
		type.minimumScale = null;
		types.add( type );
		
		type = new TypeInfo(); 
		type.typeName = "INTEGER";
		type.dataType = Types.INTEGER;
		type.precision = 0;
		type.createFormat = type.typeName;
		type.createParams = null;
		type.localTypeName = "INTEGER";
		type.nullable = true;
		type.caseSensitive = true;
		type.maximumScale = null;
		type.minimumScale = null;
		types.add( type );
		
		type = new TypeInfo(); 
		type.typeName = "SMALLINT";
		type.dataType = Types.SMALLINT;
		type.precision = 5;
		type.createFormat = type.typeName;
		type.createParams = null;
		type.localTypeName = "SMALLINT";
		type.nullable = true;
		type.caseSensitive = true;
		type.maximumScale = null;
		type.minimumScale = null;
		types.add( type );
		
		type = new TypeInfo(); 
		type.typeName = "FLOAT";
		type.dataType = Types.FLOAT;
		type.precision = 24;
		type.createFormat = type.typeName;
		type.createParams = null;
		type.localTypeName = "FLOAT";
		type.nullable = true;
		type.caseSensitive = true;
		type.maximumScale = null;
		type.minimumScale = null;
		// These aliases let float, double and real names resolve to FLOAT.
		type.aliases = new String[] { "float", "double", "real" };
		types.add( type );
		
		type = new TypeInfo(); 
		type.typeName = "DECIMAL";
		type.dataType = Types.DECIMAL;
		type.precision = 38;
		// Precision and scale fill {0} and {1}, e.g. precision 10 and scale 2 give DECIMAL(10,2);
		// scale may range from 0 to 38.
		type.createFormat = type.typeName + "({0},{1})";
		type.createParams = "precision, scale";
		type.localTypeName = "DECIMAL";
		type.nullable = true;
		type.caseSensitive = false;
		type.maximumScale = "38";
		type.minimumScale = "0";
		types.add( type );

		type = new TypeInfo(); 
		type.typeName = "DATE";
		type.dataType = Types.DATE;
		type.precision = 3;
		type.createFormat = type.typeName;
		type.createParams = null;
		type.localTypeName = "DATE";
		type.nullable = true;
		type.caseSensitive = true;
		type.maximumScale = null;
		type.minimumScale = null;
		types.add( type );

		type = new TypeInfo(); 
		type.typeName = "TIME";
		type.dataType = Types.TIME;
		type.precision = 5;
		type.createFormat = type.typeName;
		type.createParams = null;
		type.localTypeName = "TIME";
		type.nullable = true;
		type.caseSensitive = true;
		type.maximumScale = null;
		type.minimumScale = null;
		types.add( type );

		type = new TypeInfo();
		type.typeName = "TIMESTAMP";
		type.dataType = Types.TIMESTAMP;
		type.precision = 8;
		type.createFormat = type.typeName;
		type.createParams = null;
		type.localTypeName = "TIMESTAMP";
		type.nullable = true;
		type.caseSensitive = true;
		type.maximumScale = null;
		type.minimumScale = null;
		types.add( type );
		
		// * custom type codes mapped onto a base JDBC type
		type = new TypeInfo(); 
		
		type.typeName = "VARCHAR";
		type.dataType = 66647;
		type.baseDataType = Types.VARCHAR;
		type.precision = 16;
		type.createFormat = type.typeName;
		type.createParams = "length";
		type.localTypeName = "VARCHAR";
		type.nullable = false;
		type.caseSensitive = true;
		type.maximumScale = null;
		type.minimumScale = null;
		types.add( type );

		type = new TypeInfo(); 
		type.typeName = "timestamp with time zone";
		type.dataType = 132184;
		type.baseDataType = Types.TIMESTAMP;
		type.precision = 8;
		type.createFormat = type.typeName;
		type.createParams = null;
		// Here the local name differs from the type name, which is lower case with spaces.
		type.localTypeName = "TIMESTAMP_TZ";
		type.nullable = true;
		type.caseSensitive = true;
		type.maximumScale = null;
		type.minimumScale = null;
		types.add( type );

		// Entries keep declaration order; the repeated names VARCHAR and CLOB differ only in their
		// type codes.
		return types;
	}

	/**
	 * Merge into command for temp table
	 */
    private void executeMerge(
    	ConnectionBase connection,
    	TableName originalTable, 
    	ColumnInfo[] originalColumns, 
    	TableName tempTable,
    	QueryOptions options) throws Exception
    {
	    // The original table is the MERGE target under alias D, and the temp table is the source
	    // under alias S.
	    String dstTableRef = connection.formatTableName( originalTable );
	    String dstTableAlias = "D"; 
	    String srcTableRef = connection.formatTableName( tempTable );
	    String srcTableAlias = "S";
	    // Key columns feed the ON predicate; the non-key predicate is kept as the fallback match
	    // condition.
	    StringBuilder keyColumnPredicate = new StringBuilder();
	    StringBuilder nonKeyColumnPredicate = new StringBuilder();
        StringBuilder set = new StringBuilder();
        StringBuilder insertCols = new StringBuilder();
        StringBuilder values = new StringBuilder();
        // Each column is added to the insert list and the VALUES list. Key columns join the key
        // predicate, and the others join the non-key predicate and the SET list. For id (key),
        // name and qty this gives ON (S.id=D.id), SET name=S.name, qty=S.qty, INSERT (id, name,
        // qty) VALUES (S.id, S.name, S.qty).
        for (ColumnInfo col : originalColumns)
        {
            String cn = connection.quoteName( col.getName() );
            // Source and target share the same quoted column name.
            String scn = cn; 
            // Whether a column counts as a key is decided together with the options, not by the
            // column alone.
            if (TempTableHelper.isKeyColumn( col, options ))
            {
                // Checking the length places separators only between items, never before the
                // first.
                if (keyColumnPredicate.length() > 0)
                    keyColumnPredicate.append( " AND " );
                keyColumnPredicate.append( srcTableAlias ).append( "." ).append( scn );
                keyColumnPredicate.append( "=" );
                keyColumnPredicate.append( dstTableAlias ).append( "." ).append( cn );
            }
            else 
            {
                if (nonKeyColumnPredicate.length() > 0)
                    nonKeyColumnPredicate.append( " AND " );
                nonKeyColumnPredicate.append( srcTableAlias ).append( "." ).append( scn );
                nonKeyColumnPredicate.append( "=" );
                nonKeyColumnPredicate.append( dstTableAlias ).append( "." ).append( cn );
                if (set.length() > 0)
                {
                    set.append( ", " );
                }
                // Each non-key target column is assigned from the matching source column.
                set.append( cn ).append( "=" ).append( srcTableAlias ).append( "." ).append( scn );
            }
            if (insertCols.length() > 0)
                insertCols.append( ", " );
            insertCols.append( scn );
            
            if (values.length() > 0)
                values.append( ", " );
            values.append( srcTableAlias ).append( "." ).append( scn );
        }

        // * without key columns the rows are matched on all other columns
        StringBuilder statement = new StringBuilder();
        // When every column is a key, the SET list is empty and the WHEN MATCHED clause is left
        // out, so matched rows stay unchanged and only new rows are inserted.
        statement.append("MERGE INTO ").append( dstTableRef )
            .append(" AS ").append( dstTableAlias )
            .append(" USING ").append(" ")
            .append(srcTableRef)
            .append(" AS ").append( srcTableAlias )
            .append(" ON (").append( (keyColumnPredicate.length() > 0) ? keyColumnPredicate : nonKeyColumnPredicate )
        	.append(")")
        	.append( (set.length() > 0) 
        		? " WHEN MATCHED THEN UPDATE SET " + set
        		:"")
            .append(" WHEN NOT MATCHED THEN")
            .append(" INSERT (").append( insertCols )
            .append(")")
            .append(" VALUES (").append( values )
            .append(");");

        // The built text is parsed back into a command before it is executed.
        SqlCommand merge = SqlCommand.parse( statement.toString() );

        ExecutableCommand stmtCmd = new ExecutableCommand( merge, 1 );

        QueryRequest req = null;
        ResultCursor cursor = null;

        try
        {
            // Values are embedded in the statement text, so it runs with an empty parameter list.
            cursor = connection.prepare( stmtCmd );

            req = connection.execute( cursor, new ParameterList(), 0 );
            // * we don't care about result of this statement

        }
        finally
        {
            // Close errors are swallowed so they cannot hide an exception from execute; the
            // request is closed before the cursor.
            if (req != null) try { req.close(); } catch (Exception ex) {}
            if (cursor != null) try { cursor.close(); } catch (Exception ex) {}
        }
    }

	/**
	 * As an inner class it is bound to a dialect instance; each call issues one ALTER for one
	 * changed column.
	 */
	class ColumnTypeAlterer extends AlterColumnBase
	{
        public ColumnTypeAlterer(ConnectionBase connection, SchemaReader reader) 
        {
			super( connection, reader, 1 );
		}

		@Override
        protected void alterColumn(
            TableName tableName,
            ColumnInfo originalColumn,
            ColumnInfo modifiedColumn,            
            int byteMultiplier) throws Exception
        {
            // All three inputs are required; a missing one fails before any SQL is built.
            if (tableName == null || originalColumn == null || modifiedColumn == null)
                throw new Exception( "Lack of the table name or the column information for changing column data type or column size or scale." );

            ObjectList<ColumnSpec> specs = new ObjectList<ColumnSpec>();
            // The spec starts from the modified column but keeps the original name, so the ALTER
            // targets the existing column.
            ColumnSpec spec = ColumnMetaFactory.toSpec( modifiedColumn );
            spec.name = originalColumn.getName();
            if (modifiedColumn.getDataType() == Types.VARCHAR || modifiedColumn.getDataType() == Types.CHAR )
            {
                // Character sizes are scaled, e.g. a length of 50 with byteMultiplier 2 becomes
                // size "100".
                spec.size = "" + modifiedColumn.getLength() * byteMultiplier;
            }
            else if (modifiedColumn.getDataType() == Types.DECIMAL)
            {
                // DECIMAL never shrinks: with an original of 12,4 and a modified 10,2, the size
                // becomes "12" and the scale "4"; otherwise the values from toSpec stay.
                if (originalColumn.getPrecision() > modifiedColumn.getPrecision())
                    spec.size = "" + originalColumn.getPrecision();
                if (originalColumn.getScale() > modifiedColumn.getScale())
                    spec.scale = "" + originalColumn.getScale();
            }
            specs.add( spec );

            // The selection holds only this single column spec.
            ColumnSelection selection = new ColumnSelection( specs, false, false );
            
            AlterStatement alt = new AlterStatement( false, selection );
            
            alt.setTable( tableName );
            SqlBuilder builder = SqlBuilder.create();
            builder.setNode( alt );

            // The built statement is parsed into a command and logged at level 4 before it runs.
            ExecutableCommand alter = new ExecutableCommand( SqlCommand.parse( builder.build() ), 1 );
            log( logger, 4, alter.getText(), null );

            // * now execute it
            QueryRequest req = null;
            ResultCursor cursor = null;
            // Prepare and execute both sit inside the try so that whatever was opened is closed.
            try 
            {
            	cursor = connection.prepare( alter );
                req = connection.execute( cursor, new ParameterList(), 0 );
            }
            finally
            {
                // As in executeMerge, close errors are ignored, and the request is closed before
                // the cursor.
                if (req != null) try { req.close(); } catch (Exception ex) {}
                if (cursor != null) try { cursor.close(); } catch (Exception ex) {}
            }        	
        }
    }
}
