/*
 * Translates a parsed command's filters into the named post values and operation name of an eBay
 * API request. addFilter screens each condition against column attributes, normalizes its value
 * and stores it in the inherited filterValues table keyed by post name, also recording whether any
 * key column was filtered. prepare picks the operation name from the table name, command type and
 * that flag. addDefaultFilters fills date windows, required-column checks and default values into
 * the same table, and addOutputSelectors builds a separate selector table in order mode. Raw mode
 * bypasses most of this and leaves filtering to the base class.
 */
package MideNia;

import java.sql.Types;
import java.util.Hashtable;

/** Class EbayRequestBuilder which converts a command with filters to an eBay API request.
 *  Provides the operation name and output selectors along with the populated filter values hashtable
 *   which is used as Post data for the eBay API call.
 *  Populates required, supported, filterable and default Post values.
 */
public class EbayRequestBuilder extends BuilderBase  {

    /** Hashtable of output selectors                        */
    private Hashtable outputSelectors = new Hashtable();   

    /** Hashtable of mirror values                            */
    private final Hashtable mirrorValues = new Hashtable();   

    /**
     * Latches true once addFilter accepts a filter on a key column; it switches ItemListing
     * selects to GetItem and suppresses the default date windows and pagination values.
     */
    private boolean hasItemFilter = false;

    /** eBay operation name                        */
    private String operationName = "";
	
    /**
     * Order mode enables output selectors, the order date window, OrderId/OrderStatus/OrderRole
     * value handling, pagination values and the GetOrders fallback.
     */
    private boolean orderMode;

    /** if set to true, the 'raw-mode' is enabled */
    private boolean rawMode = false;

    /** applies to 'raw-mode'; if set to true, the query contains a "filterable" column */
    private boolean filterable = false; 

    /** Holds the last filter validation error  */
    private DriverException lastError = null;
	
    /** Constructor                        */
    public EbayRequestBuilder(BaseNode root, ApiDocument document) {
        super(root, document);
    }

    /** {@inheritDoc}   */
    public void prepare() throws DriverException    {
        // In raw mode no operation name is resolved, so getOperationName keeps returning the empty
        // string.
        super.prepare();
        
        if (!rawMode)
        	operationName = resolveApiCall(root, root.getResourceName());
    }

    public void addOutputSelectors() throws DriverException {
        // Outside order mode this does nothing and the selector table stays empty.
        if (orderMode) {
            ObjectList<ExpressionNode> columnList = root.getColumns();

            // These three selectors are always requested in order mode, in addition to the
            // per-column ones.
            outputSelectors.put ("HasMoreOrders", new FilterValue("OutputSelector", "HasMoreOrders")); 
            outputSelectors.put ("PaginationResult", new FilterValue("OutputSelector", "PaginationResult")); 
            outputSelectors.put ("PageNumber", new FilterValue("OutputSelector", "PageNumber")); 

            // A first selected column named '*' means every table column gets a selector;
            // otherwise only the columns named in the query do.
            if(!StringUtils.equalsIgnoreCase("*", columnList.get(0).getName()))
                for(SqlElement oColumn: columnList)
                    addOutputSelector(table.getColumn(oColumn.getName()), outputSelectors);
            else  {
                ColumnDef[] columns = table.getColumns();
                for(ColumnDef c: columns)
                    addOutputSelector(c, outputSelectors);
            }
        }
	}

    /** Adds Post values that are used to build the request   */
    /** Handles required and default columns/filters          */
    /** Adds missing time filters to the order table          */
    /** Adds default item table filters to restrict the number of items to retrieve   */
    /** Matches variable default to column name and sets the filter value with the default value    */
    protected void addDefaultFilters() throws DriverException     {
        if (rawMode) { // rawMode - add only the HTTP method filter
            // Raw mode builds only the HTTP method filters, and only for SELECT, from the
            // ';'-separated apirequestmethod option; no default or required-column handling runs.
            if (commandType == SqlCommandType.SELECT) {
                String[] originalHttpMethods = StringUtils.split(tableInfo.getOption("other:apirequestmethod"), ";");
                methodFilters = buildMethodFilters(filterValues, originalHttpMethods, true, true, true, false, true, filterContext);
            }
        } else {
        if(StringUtils.equalsIgnoreCase(root.getResourceName(), "itemlisting"))  {
            // do not use a default filter when some column is a filter

            if (!hasItemFilter && !filterValues.containsKey("StartTimeFrom") && !filterValues.containsKey("StartTimeTo") &&
                !filterValues.containsKey("EndTimeFrom") && !filterValues.containsKey("EndTimeTo"))  {

                //add default time filter
                DateCursor oDC = DateCursor.now();
                // The cursor moves back 100 days for StartTimeFrom and then forward 100 days, back
                // to now, for StartTimeTo, so the window ends at the current time.
                oDC.addDays(-100);
                filterValues.put("StartTimeFrom", new FilterValue("StartTimeFrom", oDC.format("yyyy-MM-dd'T'HH:mm:ss.fffZ"), ComparisonOperator.EQUAL, null));

                oDC.addDays(100);
                filterValues.put("StartTimeTo",   new FilterValue("StartTimeTo",   oDC.format("yyyy-MM-dd'T'HH:mm:ss.fffZ"), ComparisonOperator.EQUAL, null));
            }
        } else if (orderMode && !hasItemFilter) {
            //set default time filters for orders 
            if (!filterValues.containsKey("NumberOfDays") && !filterValues.containsKey("ModTimeFrom") && 
                !filterValues.containsKey("CreateTimeFrom") && !filterValues.containsKey("CreateTimeTo")) {

                DateCursor oDC = DateCursor.now();

                // Orders default to the last 90 days: CreateTimeTo is now, then the cursor moves
                // back 90 days for CreateTimeFrom.
                filterValues.put("CreateTimeTo", new FilterValue("CreateTimeTo", oDC.format("yyyy-MM-dd'T'HH:mm:ss.fffZ"), ComparisonOperator.EQUAL, null));

                oDC.addDays(-90);
                filterValues.put("CreateTimeFrom",   new FilterValue("CreateTimeFrom",   oDC.format("yyyy-MM-dd'T'HH:mm:ss.fffZ"), ComparisonOperator.EQUAL, null));
            }
        }

        //ensure required filters are set and also set defaults where applicable 
        for(ColumnDef oColumn: table.getColumns())  {
		// This loop runs after the date defaults and acts only on post names with no entry, so a
		// column default never replaces a date filter already stored under that name.
		String postName = getPostName(oColumn);
		    if(!filterValues.containsKey(postName)) {
		        // A missing required column fails only SELECT commands; other commands go straight
		        // to the default value.
		        if(commandType == SqlCommandType.SELECT && StringUtils.toBoolean(oColumn.getAttribute("other:selectrequired"), false))
		            throw ErrorFactory.missingColumns(new String[] { oColumn.getName() });

			    String def = oColumn.getAttribute("other:default");

			    // DetailLevel gets no default when GranularityLevel is already set; an empty
			    // default adds nothing.
			    if(!StringUtils.isNullOrEmpty(def) && !(StringUtils.equalsIgnoreCase(postName, "DetailLevel") && filterValues.containsKey("GranularityLevel")))
				    filterValues.put(postName, new FilterValue(postName, def, ComparisonOperator.EQUAL, null));
		    }
        }
        }
    }

    //store the post name of the filtered column
    public void applyFilter(FilterValue filterValue)  throws DriverException  {
        // The parent handles the filter first; its name is then overwritten with the eBay post
        // name of its column.
        super.applyFilter(filterValue);
        filterValue.setName(getPostName(filterValue.getColumn()));
    }

    //Override parent method to add specific eBay filters
    public boolean addFilter(ComparisonOperator op, Operand left, Operand right, boolean isPrimaryKey) throws DriverException  {
        ColumnDef c = left.column;
         
        // Mirror values are recorded before any check, so they are kept even when the filter is
        // then rejected.
        if(StringUtils.toBoolean(c.getAttribute("other:mirror"), false))
        	mirrorValues.put(c.getName(), right.value);
        if (rawMode) {
            // In raw mode the only local effects are the filterable flag and the MarketplaceId
            // rename; the parent decides acceptance.
            if (c.isKey() && StringUtils.toBoolean(c.getAttribute("other:filterable"), false)) {
                filterable = true;
            }
			
			if (StringUtils.equalsIgnoreCase(left.value, "MarketplaceId"))
				left.value = "marketplace_id";
			
            return super.addFilter(op, left, right, isPrimaryKey);
        }

        //allow if (isFilter==true) or (isPseudoColumn)
        if(StringUtils.toBoolean(c.getAttribute("other:isFilter"), false) || StringUtils.toBoolean(c.getAttribute("ISPSEUDOCOLUMN"), false))  {
            //validate that operator is supported
            if(ApiHelper.isOperatorSupported(c.getAttribute("other:supportedoperators"), op))  {
			
    			String var = getPostName(c);
    			String val = right.value;
                //format date as per eBay requirements
                int idt = c.getDataType();
                // Date and timestamp values are reparsed and re-emitted in the request's date
                // pattern.
                if(idt == Types.TIMESTAMP || idt == Types.DATE) {
                    val = DateCursor.parse(val).format("yyyy-MM-dd'T'HH:mm:ss.fffZ");
                }

                if (orderMode) {
                    // For OrderId IN (...) the values are comma-joined, e.g. '1', '2', '3' becomes
                    // '1,2,3'.
                    if (op == ComparisonOperator.IN && StringUtils.equalsIgnoreCase(var, "OrderId")) {
                        StringBuilder sb = new StringBuilder();
                        for(String orderId : right.getValues()) {
                            if (sb.length() > 0)
                                sb.append(",");
                            sb.append(orderId);
                        }
                        val = sb.toString();
                    }
                    else if (StringUtils.equalsIgnoreCase(var, "OrderStatus")) {
                        // Matching ignores case and maps to the canonical capitalization, e.g.
                        // 'completed' becomes 'Completed'; any other value records lastError and
                        // rejects the filter.
                        if (StringUtils.equalsIgnoreCase(val, "active"))
                            val = "Active";
                        else if (StringUtils.equalsIgnoreCase(val, "all"))
                            val = "All";
                        else if (StringUtils.equalsIgnoreCase(val, "cancelled"))
                            val = "Cancelled";
                        else if (StringUtils.equalsIgnoreCase(val, "completed"))
                            val = "Completed";
                        else if (StringUtils.equalsIgnoreCase(val, "inactive"))
                            val = "Inactive";
                        else {
                            lastError = ErrorFactory.create("The value specified for OrderStatus is not valid. Applicable Values: Active, All, Cancelled, Completed, Inactive.");
                            return false;
                        }
                    }
                    else if (StringUtils.equalsIgnoreCase(var, "OrderRole")) {
                        // Same normalization with only two accepted roles.
                        if (StringUtils.equalsIgnoreCase(val, "buyer"))
                            val = "Buyer";
                        else if (StringUtils.equalsIgnoreCase(val, "seller"))
                            val = "Seller";
                        else {
                            lastError = ErrorFactory.create("The value specified for OrderRole is not valid. Applicable Values: Buyer, Seller.");
                            return false;
                        }
                
                    }
                }

                // Once true it stays true; later non-key filters cannot clear it.
                if (!hasItemFilter)
                    hasItemFilter = c.isKey();

                // Keyed by post name, so a second accepted filter with the same post name replaces
                // the first.
                filterValues.put(var, new FilterValue(var, val, op, c));

                return true;
            }
        }
        
        return false;
    }
    /**
     * Returns the most recent rejection recorded by addFilter; a later successful call leaves it
     * in place.
     */
    public DriverException getError() { return lastError; }
    
    /**
     * Table names compare ignoring case; the order-mode GetOrders branch is reached only when no
     * named table matched.
     */
    private String resolveApiCall(BaseNode operation, String tableName) throws DriverException {
        if (StringUtils.equalsIgnoreCase(tableName, "EbayDetails")) {
            return "GeteBayDetails";
        }
        else if (StringUtils.equalsIgnoreCase(tableName, "HighestBidder")) {
            return "GetAllBidders";
        }
        else if (StringUtils.equalsIgnoreCase(tableName, "ItemListing")) {
            // A select picks GetItem only if a key column was already filtered; any command other
            // than select, insert or update maps to EndItem.
            if (operation instanceof SelectCommand) {
                return hasItemFilter ? "GetItem" : "GetSellerList";
            }
            else if (operation instanceof InsertCommand) {
                return "AddItem";
            }
            else if(operation instanceof UpdateCommand) {
                return "ReviseItem";
            }
            else
                return "EndItem";
        }
        else if (StringUtils.equalsIgnoreCase(tableName, "ItemShipping")) {
            return "GetItemShipping";
        }
        else if (StringUtils.equalsIgnoreCase(tableName, "ItemTransactions")) {
            return "GetItemTransactions";
        }
        else if (StringUtils.equalsIgnoreCase(tableName, "ShippingCarriers") || StringUtils.equalsIgnoreCase(tableName, "ShippingServices") ||
            StringUtils.equalsIgnoreCase(tableName, "Currencies") || StringUtils.equalsIgnoreCase(tableName, "Countries") ||
            StringUtils.equalsIgnoreCase(tableName, "ShippingLocations") || StringUtils.equalsIgnoreCase(tableName, "ShippingCategories") ||
            StringUtils.equalsIgnoreCase(tableName, "Sites")
            ) {
            return "GeteBayDetails";
        }

        else if (StringUtils.equalsIgnoreCase(tableName, "Bidders")) {
            return "GetAllBidders";
        }
        else if (StringUtils.equalsIgnoreCase(tableName, "CompleteSale")) {
            return "CompleteSale";
        }
        else if (StringUtils.equalsIgnoreCase(tableName, "AddItem")) {
            return "AddItem";
        }    
        else if (StringUtils.equalsIgnoreCase(tableName, "ItemCompatibilityList") || StringUtils.equalsIgnoreCase(tableName, "ItemSpecifics")) {
            return "GetItem";
        }    
        else if (StringUtils.equalsIgnoreCase(tableName, "ItemVariations")) {
            // Select reads with GetItem, update uses ReviseFixedPriceItem and any other command
            // ReviseItem.
            if (operation instanceof SelectCommand)
                return "GetItem";
            else if (operation instanceof UpdateCommand)
                return "ReviseFixedPriceItem";
            else
                return "ReviseItem";
        }    
		else if(orderMode && operation instanceof SelectCommand) {
			return "GetOrders";
		}
        else
            throw ErrorFactory.create("The table '{0}' is not supported", tableName);
    } 
    
    /** Returns the post name of the column: the select post name for queries when set,
        else the column's postname, xpath or name; prefixed with "Item/" where needed    */
    public String getPostName(ColumnDef oColumn)   {
		String selectPostName = oColumn.getAttribute("other:selectpostname");
        // The select post name is used only for SelectCommand roots with a non-empty value;
        // otherwise coalesce falls back through postname, then xpath, then the column name.
        String var = root instanceof SelectCommand && !StringUtils.isNullOrEmpty(selectPostName) ? selectPostName
                : StringUtils.coalesce(oColumn.getAttribute("other:postname"), StringUtils.coalesce(oColumn.getAttribute("other:xpath"), oColumn.getName()));

        //prepend "Item/" to the column name for updates and ItemVariations columns
        if (root instanceof UpdateCommand || (StringUtils.equalsIgnoreCase(oColumn.getTableName(), "itemvariations") && !(root instanceof SelectCommand)))
            var = "Item/"+var;

        // Example: an update on a column with postname 'Title' returns 'Item/Title'; insert and
        // delete on an itemvariations column are prefixed too, but a select never is.
        return var;
    }

    public void addTimeFilters(String tableName, String pageNumber, String startTimeFrom, String startTimeTo, String endTimeFrom, String endTimeTo) {
        // Pagination values are added only when no key column was filtered.
        if (!hasItemFilter) {
            String perPageParam = null;
            String pageNumberParam = null;

            // Order mode, ItemTransactions and ItemListing get 100 entries per page plus the
            // caller's page number; other tables get no pagination values.
            if (orderMode || StringUtils.contains(new String[] {"ItemTransactions", "ItemListing"}, tableName, true)) {
                perPageParam = "Pagination/EntriesPerPage";
                pageNumberParam = "Pagination/PageNumber";
            }

            if (perPageParam != null)
                filterValues.put(perPageParam, new FilterValue(perPageParam, "100", ComparisonOperator.EQUAL, null));

            if (pageNumberParam != null)
                filterValues.put(pageNumberParam, new FilterValue(pageNumberParam, pageNumber, ComparisonOperator.EQUAL, null));
        }
            
        // Each non-empty time value overwrites any entry already stored under that name, including
        // defaults from addDefaultFilters.
        if (!StringUtils.isNullOrEmpty(startTimeFrom))
            filterValues.put("StartTimeFrom", new FilterValue("StartTimeFrom", startTimeFrom, ComparisonOperator.EQUAL, null));
        if (!StringUtils.isNullOrEmpty(startTimeTo))
            filterValues.put("StartTimeTo", new FilterValue("StartTimeTo", startTimeTo, ComparisonOperator.EQUAL, null));
        if (!StringUtils.isNullOrEmpty(endTimeFrom))
            filterValues.put("EndTimeFrom", new FilterValue("EndTimeFrom", endTimeFrom, ComparisonOperator.EQUAL, null));
        if (!StringUtils.isNullOrEmpty(endTimeTo))
            filterValues.put("EndTimeTo", new FilterValue("EndTimeTo", endTimeTo, ComparisonOperator.EQUAL, null));
	}

    /** Adds the output selector to hashtable with the column's post name as the key     */
    private void addOutputSelector(ColumnDef oColumn, Hashtable outputSelectors) throws DriverException  {
        // Pseudo and mirror columns never produce an output selector.
        if(!StringUtils.toBoolean(oColumn.getAttribute("IsPseudoColumn"), false) && 
                !StringUtils.toBoolean(oColumn.getAttribute("other:mirror"), false))  {
                // Unlike getPostName, this key ignores selectpostname, xpath and the 'Item/'
                // prefix.
                String sKey = StringUtils.isNullOrEmpty(oColumn.getAttribute("other:postname")) ? oColumn.getName(): oColumn.getAttribute("other:postname");
                outputSelectors.put(sKey, new FilterValue("OutputSelector", sKey));
        }
    }

    /** Adds a parameter using the equality operator      */
    public void addParameter(String name, String value) {
        // A synthetic column named after the parameter is attached; an existing entry with the
        // same name is replaced.
        filterValues.put(name, new FilterValue(name, value, ComparisonOperator.EQUAL, new ColumnDef(name, name)));
    }

    /** Sets the order mode     */
    public void setOrderMode(boolean mode) {
        orderMode = mode;
    }

    /** Set to 'raw-mode'     */
    public void setRawMode(boolean mode) {
        rawMode = mode;
    }

    /** Returns eBay operation name     */
    public String getOperationName() {
        return operationName;
    }
    
    /** Returns output selectors     */
    public Hashtable getOutputSelectors() {
        // The live table is returned, so callers see, and can change, the builder's selectors.
        return outputSelectors;
    }

    /** Returns true when a filterable column was used in 'raw-mode'     */
    public boolean isFilterable() {
        return filterable;
    }

    /** Returns mirror values     */
    public Hashtable getMirrorValues() {
        return mirrorValues;
    }
}
