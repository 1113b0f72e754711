/*
 * Answers keyword lookups about one SQL command by rendering parts of its parsed statement as
 * text. resolve wraps the string from resolveValue in a one-element Vector and rewraps any failure
 * with the RSB error code. resolveValue matches the keyword case-insensitively against the keys
 * that getKeys lists. Query returns the raw command text, Isschemaonly depends only on mode, and
 * the rest render parts of the parsed node through a new SqlBuilder each time. Keywords that do
 * not apply to the statement's kind resolve to an empty string.
 */
package MideNia;

import java.util.Vector;

/**
 * Resolves keywords in a request.
 */
public class QueryResolver implements Resolver {
	// Private Attributes

	private static String queryKey = "Query";

	private static String selectColumnsKey = "SelectColumns";

	private static String tableKey = "Table";

	private static String isJoinKey = "Isjoin";

	private static String joinTableKey = "Jointable";

	private static String criteriaKey = "Criteria";

	private static String resolvedCriteriaKey = "ResolvedCriteria";

	private static String orderByKey = "Orderby";

	private static String groupByKey = "Groupby";

	private static String limitKey = "Limit";

	private static String offsetKey = "Offset";
	
	private static String insertSelectKey = "Insertselect";
	
	private static String updateSelectKey = "Updateselect";

	private static String upsertSelectKey = "Upsertselect";

	private static String deleteSelectKey = "Deleteselect";
	
	private static String bulkOperationColumnsKey = "Bulkoperationcolumns";
	
	private static String tempTableColumnsKey = "Temptablecolumns";

	private static String nullUpdatesKey = "Nullupdates";	

	private static String isSchemaOnlyKey = "Isschemaonly";	

	private SqlCommand command;
	private ExecutionOptions context;
	/**
	 * Read only for Isschemaonly, where the value 2 gives "True".
	 */
	private int mode;
	/**
	 * Creates a QueryResolver.
	 */
	public QueryResolver(SqlCommand command, ExecutionOptions context, int mode) {
		this.command = command;
		this.context = context;
		this.mode = mode;
	}

	/**
	 * Resolves a keyword.
	 * 
	 * @param keyword
	 *[in] The keyword to resolve.
	 * @return The resolved value.
	 */
	@Override
	public Vector resolve(String keyword) throws DriverException {
		Vector rv = new Vector();

		try {
			String value = resolveValue(keyword);
			// A null value gives the caller null instead of a Vector holding null.
			if (null == value) {
				return null;
			}
			rv.add(value);
			return rv;
		} catch (Exception e) {
			// Every failure, including a DriverException, is rewrapped with the RSB code.
			throw ExceptionFactory.create(e, ErrorCode.RSB);
		}

	}

	/**
	 * Sets no default value.
	 * 
	 * @param keyword
	 *[in] The keyword for which to set the default value.
	 * @param defaultValue
	 *[in] The default value.
	 * @return Always an empty string.
	 */
	@Override
	public String resolveDefault(String keyword, String defaultValue) throws DriverException {
		// Ignores both arguments.
		return "";
	}

	/**
	 * Gets the resolver keywords.
	 * 
	 * @return An array of resolver keywords.
	 */
	@Override
	public String[] getKeys() {
		// A new array is built on each call.
		return new String[] { queryKey, 
				selectColumnsKey, 
				tableKey, 
				isJoinKey, 
				joinTableKey, 
				criteriaKey, 
				resolvedCriteriaKey,
				orderByKey, 
				groupByKey, 
				limitKey, 
				offsetKey, 
				insertSelectKey,
				updateSelectKey,
				upsertSelectKey,
				deleteSelectKey, 
				bulkOperationColumnsKey, 
				tempTableColumnsKey,
				nullUpdatesKey,
				isSchemaOnlyKey
		};
	}

	/**
	 * Gets the auto-assigned key that denotes a dynamically resolved value.
	 * 
	 * @return The auto-assigned key suffix.
	 */
	@Override
	public String getSuffix() {
		return "_query";
	}

	private String resolveValue(String keyword) throws Exception {

		// A new builder on each call, so no rendering state carries over between keywords.
		SqlBuilder builder = SqlBuilder.create();
		
		// The context builder with options enabled is used only for ResolvedCriteria, so it
		// differs from Criteria only through those options.
		SqlBuilder resolvedBuilder = builder.getContext();
		SqlOptions options = resolvedBuilder.getOptions();
		options.setEnabled(true);
		resolvedBuilder.setOptions(options);
		
		// command is dereferenced here, so the null check on it further down never changes the
		// result.
		BaseNode node = command.getStatement();
		
		// Query is answered before the node check, so it works even when the command has no parsed
		// statement.
		if (StringUtils.equalsIgnoreCase(queryKey, keyword)) {
			if (command != null) {
				return command.getText();
			}
		}
		
		// With no parsed node, every other keyword resolves to an empty string.
		if (node == null) {
			return "";
		}

		else if (StringUtils.equalsIgnoreCase(selectColumnsKey, keyword)) {
			return builder.renderColumns(node.getColumns());
		} 
		
		else if (StringUtils.equalsIgnoreCase(tableKey, keyword)) {
			return builder.renderTable(node.getTableName());
		} 
		
		else if (StringUtils.equalsIgnoreCase(isJoinKey, keyword)) {
			TableName tableNode = node.getTableName();
			
			// "True" whenever the table name carries a filter.
			if (tableNode.hasFilter()) {
				return "True";
			} else {
				return "False";
			}
		}
		
		else if (StringUtils.equalsIgnoreCase(joinTableKey, keyword)) {
			TableName tableNode = node.getTableName();
			
			// With no filter this branch returns nothing and the method ends with "".
			if (tableNode.hasFilter() && tableNode.getFilter() != null) {
				return builder.renderTable(tableNode.getFilter().getValue());
			}
		} 
		
		else if (StringUtils.equalsIgnoreCase(criteriaKey, keyword)) {
			return builder.renderCriteria(node.getCriteria());

		}
		
		else if (StringUtils.equalsIgnoreCase(resolvedCriteriaKey, keyword)) {
			return resolvedBuilder.renderCriteria(node.getCriteria());

		}
		
		else if (StringUtils.equalsIgnoreCase(orderByKey, keyword)) {
			// OrderBy and GroupBy apply only to SelectCommand; other kinds end with "".
			if (node instanceof SelectCommand) {
				SelectCommand selectNode = (SelectCommand) node;
				return builder.renderOrderBy(selectNode.getOrderBy());
			}
		} 
		
		else if (StringUtils.equalsIgnoreCase(groupByKey, keyword)) {
			if (node instanceof SelectCommand) {
				return builder.renderGroupBy(((SelectCommand) node).getGroupBy());
			}
		} 
		
		else if (StringUtils.equalsIgnoreCase(limitKey, keyword)) {
			// Limit and Offset apply only when the node itself is a LimitNode.
			if (node instanceof LimitNode) {
				LimitNode limitNode = (LimitNode) node;
				return builder.renderNumber(limitNode.getLimit());
			}
		} 
		
		else if (StringUtils.equalsIgnoreCase(offsetKey, keyword)) {
			if (node instanceof LimitNode) {
				LimitNode limitNode = (LimitNode) node;
				return builder.renderNumber(limitNode.getOffset());
			}
		}
		
		else if (StringUtils.equalsIgnoreCase(insertSelectKey, keyword)) {
			// Each select keyword renders the whole statement only for its own command kind with a
			// select, e.g. Insertselect on an UpdateCommand gives "".
			if ( node instanceof InsertCommand && ((InsertCommand)node).getSelect() != null) {
				return builder.renderNode(node);
			}
			else {
				return "";
			}
		}
		
		else if (StringUtils.equalsIgnoreCase(updateSelectKey, keyword)) {
			if ( node instanceof UpdateCommand && ((UpdateCommand)node).getSelect() != null) {
				return builder.renderNode(node);
			}
			else {
				return "";
			}
		}
		else if (StringUtils.equalsIgnoreCase(upsertSelectKey, keyword)) {
			if ( node instanceof UpsertCommand && ((UpsertCommand)node).getSelect() != null) {
				return builder.renderNode(node);
			}
			else {
				return "";
			}
		}
		else if (StringUtils.equalsIgnoreCase(deleteSelectKey, keyword)) {
			if ( node instanceof DeleteCommand && ((DeleteCommand)node).getSelect() != null)  {
				return builder.renderNode(node);
			}
			else {
				return "";
			}
		}
		
		else if (StringUtils.equalsIgnoreCase(bulkOperationColumnsKey, keyword)) {
			// Insert, update and upsert use the statement's own columns, but delete uses its
			// select's columns.
			if ( node instanceof InsertCommand &&  ((InsertCommand)node).getSelect() != null) {
				return builder.renderColumns(node.getColumns());
			}
			else if ( node instanceof UpdateCommand && ((UpdateCommand)node).getSelect() != null) {
				return builder.renderColumns(node.getColumns());
			}
			else if ( node instanceof UpsertCommand && ((UpsertCommand)node).getSelect() != null) {
				return builder.renderColumns(node.getColumns());
			}
			else if ( node instanceof DeleteCommand && ((DeleteCommand)node).getSelect() != null) {
				return builder.renderColumns(((DeleteCommand)node).getSelect().getColumns());
			}
			else {
				return "";
			}
		}
		
		else if (StringUtils.equalsIgnoreCase(tempTableColumnsKey, keyword)) {
			// Unlike Bulkoperationcolumns, every kind here uses the columns of the select.
			if ( node instanceof InsertCommand && ((InsertCommand)node).getSelect() != null) {
				return builder.renderColumns(((InsertCommand)node).getSelect().getColumns());
			}
			else if ( node instanceof DeleteCommand && ((DeleteCommand)node).getSelect() != null) {
				return builder.renderColumns(((DeleteCommand)node).getSelect().getColumns());
			}
			else if ( node instanceof UpdateCommand && ((UpdateCommand)node).getSelect() != null) {
				return builder.renderColumns(((UpdateCommand)node).getSelect().getColumns());
			}
			else if ( node instanceof UpsertCommand && ((UpsertCommand)node).getSelect() != null) {
				return builder.renderColumns(((UpsertCommand)node).getSelect().getColumns());
			}
			else {
				return "";
			}
		}
						
		else if(StringUtils.equalsIgnoreCase(nullUpdatesKey, keyword)) {
			NullUpdatesRenderer renderer = new NullUpdatesRenderer();
			return renderer.render(node);
		}
		else if (StringUtils.equalsIgnoreCase(isSchemaOnlyKey, keyword)) {
			return (mode ==2) ? "True" : "False";
		}
		
		// Reached by unmatched keywords and by branches that returned nothing.
		return "";
	}

}
