/*
 * Runs a paged query. It reads pushed-down filters, builds a column list from the table's column
 * definitions, sends requests through the request context, and turns each ResultItem into output
 * rows in readResults. For ItemListing queries other than GetItem, the start and end time filters
 * are validated. On the first pass they are split into date windows, queued on the page provider
 * as six-field rows@next tokens and not sent; later passes read one window from the token.
 * nextPageToken and finished are shared between execute and readResults, and the payment tables'
 * repeat loop depends on both.
 */
package MideNia;

import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

public class DateRangeQuery extends ApiRequestBase implements Executable, ColumnMarker {
	
	private String nextPageToken = null;
	/**
	 * These labels appear only in splitDateRange's error message.
	 */
	private String startDateField = "StartDate";
	private String endDateField = "EndDate";

	/**
	 * Set by readResults after a payment row is pushed; it ends the payment loop in execute.
	 */
	private boolean finished = false;

	private Vector<Column> columns = new Vector<Column>();
	private Hashtable sessionParams;

	/**
	 * Per-column read settings. xpath has "/" turned into "_" when read, and pushAsDelimited makes
	 * the name, not xpath, the lookup path.
	 */
	public class Column {
		public String name;
		public String xpath;
		public String defaultValue;
		public boolean multipleValues;
		public boolean pushAsDelimited;
		public boolean isAggregate;

		public Column(String name, String xpath, String defaultValue, boolean multipleValues, boolean pushAsDelimited, boolean isAggregate) {
			this.name = name;
			this.xpath = xpath;
			this.defaultValue = defaultValue;
			this.multipleValues = multipleValues;
			this.pushAsDelimited = pushAsDelimited;
			this.isAggregate = isAggregate;
		}
	}

	@Override
	public void execute(CallContext callContext) throws DriverException {

		init(callContext);
		execute();
		// filterValues is keyed by post name; the mirror values are later copied into every output
		// row.
		Hashtable filterValues = queryExecutor.getFilterValues();
		sessionParams = queryExecutor.getMirrorValues();

		// Values for a first request: start number 1 and no results so far.
		String resultsSoFar = "0";
		String startNumber = "1";
		boolean hasStartEndDate = false;
		
		if (StringUtils.equalsIgnoreCase(tableName, "ItemListing") && !StringUtils.equalsIgnoreCase(queryExecutor.getOperationName(), "GetItem"))
			hasStartEndDate = true;
		
		String startTimeFrom = "";
		String startTimeTo = "";
		String endTimeFrom = "";
		String endTimeTo = "";
		nextPageToken = callContext.getInput("rows@next");

		if(hasStartEndDate){

			for(Enumeration e = filterValues.keys(); e.hasMoreElements();){
				FilterValue fv = (FilterValue)filterValues.get(e.nextElement());
				String colName = fv.getName();
				if(StringUtils.equalsIgnoreCase(colName, "StartTimeFrom")){
					startTimeFrom = fv.getValue();
				} else if (StringUtils.equalsIgnoreCase(colName, "StartTimeTo")){
					startTimeTo = fv.getValue();
				} else if (StringUtils.equalsIgnoreCase(colName, "EndTimeFrom")){
					endTimeFrom = fv.getValue();
				} else if (StringUtils.equalsIgnoreCase(colName, "EndTimeTo")){
					endTimeTo = fv.getValue();
				}
			}


			// Accepted: both start dates with both end dates or neither, or both end dates with at
			// most one start date. A lone end date, or no start pair and no end dates, throws.
			if (!StringUtils.isNullOrEmpty(startTimeFrom) && !StringUtils.isNullOrEmpty(startTimeTo)){ //startFrom and startTo provided
				if ((StringUtils.isNullOrEmpty(endTimeFrom) || StringUtils.isNullOrEmpty(endTimeTo)) && (!StringUtils.isNullOrEmpty(endTimeFrom) || !StringUtils.isNullOrEmpty(endTimeTo))) { 
					//only one of the endDate parameters is provided
					throw ErrorFactory.create("'{0}' and '{1}' must have values!", "EndTimeFrom", "EndTimeTo");
				}
			} else { //StartDate parameters not both provided
				if (!StringUtils.isNullOrEmpty(endTimeFrom) || !StringUtils.isNullOrEmpty(endTimeTo)) { //endDate parameters provided
					if (StringUtils.isNullOrEmpty(endTimeFrom) || StringUtils.isNullOrEmpty(endTimeTo)) {
						//one of the parameters is not provided
						throw ErrorFactory.create("'{0}' and '{1}' must have values!", "EndTimeFrom", "EndTimeTo");
					}
				} else { //endDate parameters not provided
					throw ErrorFactory.create("'{0}' and '{1}' must have values!", "StartTimeFrom", "StartTimeTo");
				}
			}

			PageProvider pageProvider = (PageProvider) callContext.getObject("pageprovider");

			if (nextPageToken != null) {	
				// The token holds six "|"-separated fields: start number, results so far, start
				// from, start to, end from, end to.
				String[] paginationParams = StringUtils.split(requestContext.getInput("rows@next"), "|");
				startNumber = paginationParams[0];
				// each window's token counts from 0, so the rows read so far (all windows) count
				// toward the LIMIT, and once they reach it no more is read
				resultsSoFar = callContext.getRows().length + "";
				if (query.getOptions().getPageSize() > -1 && callContext.getRows().length >= query.getOptions().getPageSize())
					return;
				// The window's dates from the token replace the filter values.
				startTimeFrom = paginationParams[2];
				startTimeTo = paginationParams[3];
				endTimeFrom = paginationParams[4];
				endTimeTo = paginationParams[5];
			} else {
				// Empty filters give null cursors, and addDateRangeRequests treats a null pair as
				// one empty window.
				DateCursor startFromCur = StringUtils.isNullOrEmpty(startTimeFrom) ? null : DateCursor.parse(startTimeFrom);
				DateCursor startToCur = StringUtils.isNullOrEmpty(startTimeTo) ? null : DateCursor.parse(startTimeTo);
				DateCursor endFromCur = StringUtils.isNullOrEmpty(endTimeFrom) ? null : DateCursor.parse(endTimeFrom);
				DateCursor endToCur = StringUtils.isNullOrEmpty(endTimeTo) ? null : DateCursor.parse(endTimeTo);

				addDateRangeRequests(startFromCur, startToCur, endFromCur, endToCur, pageProvider);
			}
		} else {
			// Without date windows the token supplies only the start number and the results so
			// far, and the date filters are cleared.
			if(!StringUtils.isNullOrEmpty(requestContext.getInput("rows@next"))) {
				String[] paginationParams = StringUtils.split(requestContext.getInput("rows@next"), "|");
				startNumber = paginationParams[0];
				resultsSoFar = paginationParams[1];
				startTimeFrom = "";
				startTimeTo = "";
				endTimeFrom = "";
				endTimeTo = "";
			}
		}

		// Both kinds of pass set the start number and the time filters, possibly empty, before the
		// request body is built.
		queryExecutor.addTimeFilters(tableName, startNumber, startTimeFrom, startTimeTo, endTimeFrom, endTimeTo);

		// The first date-window pass sends nothing here; its only output is the queued tokens.
		if (!StringUtils.isNullOrEmpty(nextPageToken) || !hasStartEndDate) { //if second Request

			// build the column marker for getting the initial results
			for( ColumnDef cd : document.getColumns() ){

				String xpath = cd.getAttribute("other:xpath");
				String name = cd.getName();

				// push-down filters
				String defaultValue = null;
				if( StringUtils.toBoolean(cd.getAttribute("other:mirror"), false) ){
					// A mirror column defaults to the pushed filter value for its post name, or ""
					// when none was pushed.
					defaultValue = (filterValues.containsKey(queryExecutor.getPostName(cd))) ? ((FilterValue)filterValues.get(queryExecutor.getPostName(cd))).getValue() : "";
				}

				boolean isAggregate = StringUtils.toBoolean(cd.getAttribute("other:isAggregate"), false);
				boolean isMultiple = StringUtils.toBoolean(cd.getAttribute("other:multiplevalues"), false);
				boolean pushAsDelimited = StringUtils.toBoolean(cd.getAttribute("other:pushAsDelimited"), false);
				// an aggregate column is read by index, so its path takes the "_{0}" that the parser and readResults read
				if (isAggregate && !(xpath = StringUtils.isNullOrEmpty(xpath) ? name : xpath).contains("{0}"))
					xpath += "_{0}";

				Column c = new Column(name, StringUtils.isNullOrEmpty(xpath) ? name : xpath, defaultValue, isMultiple, pushAsDelimited, isAggregate);
				columns.add(c);

				// Each aggregate column adds its path and name once to the context under the
				// "#"-suffixed keys.
				if( isAggregate ) {
					context.setValue("aggregatexpaths#", StringUtils.isNullOrEmpty(xpath) ? name : xpath);
					context.setValue("aggregatenames#", name);
				}
			}

			context.setValue("TableName", tableName);
			context.setValue("callname", queryExecutor.getOperationName());
			// postdata is built after the time filters were set, so it carries this pass's window.
			context.setValue("postdata", this.buildRequest(context, filterValues, queryExecutor.getOutputSelectors()));
			// The URL is read from context under the key named by the BaseUrlType input.
			context.setValue("url", this.context.getValue(callContext.getInput("BaseUrlType")));
			context.setValue("resultsSoFar", resultsSoFar);
			context.setValue("StartTimeFrom", startTimeFrom);
			context.setValue("StartTimeTo", startTimeTo);
			context.setValue("EndTimeFrom", endTimeFrom);
			context.setValue("EndTimeTo", endTimeTo);
			// This is the same page size the LIMIT check compares against.
			context.setValue("limit", this.query.getOptions().getPageSize()+"");

			this.setRepeatPaths(queryExecutor.getOperationName(), tableName);

			requestContext.getOutput().setCaching(true);
			requestContext.send(new PaginatedEbayRequest(), this.context, this, null);
		}
		
		boolean sendPaymentRequests = StringUtils.equalsIgnoreCase(tableName, "OrderPayments") || StringUtils.equalsIgnoreCase(tableName, "TransactionPayments");
		//send subsequent Payments Requests
		while(!StringUtils.isNullOrEmpty(nextPageToken) && sendPaymentRequests && !finished) {
			String[] paginationParams = StringUtils.split(nextPageToken, "|");
			startNumber = paginationParams[0];
			// Date fields come from the token only for date-window queries.
			startTimeFrom = hasStartEndDate ? paginationParams[2]: "";
			startTimeTo = hasStartEndDate ? paginationParams[3] : "";
			endTimeFrom = hasStartEndDate ? paginationParams[4] : "";
			endTimeTo = hasStartEndDate ? paginationParams[5] : "";
			queryExecutor.addTimeFilters(tableName, startNumber, startTimeFrom, startTimeTo, endTimeFrom, endTimeTo);
			context.setValue("postdata", this.buildRequest(context, filterValues, queryExecutor.getOutputSelectors()));
			requestContext.send(new PaginatedEbayRequest(), this.context, this, null);
		}
	}
	
	/**
	 * Writes every mirror value into the pending output row; it is called just before each
	 * pushOutput so pushed rows carry them.
	 */
	private void copySessionParams() throws DriverException {
		for(Enumeration e = sessionParams.keys(); e.hasMoreElements();) {
			String key = (String)e.nextElement();
			String value = (String)sessionParams.get(key);
			this.requestContext.getOutput().setValue(key, value);
		}
	}

	/**
	 * Builds the rows from a received result item.
	 * 
	 * @throws DriverException
	 *             DriverException thrown by the Driver implementation
	 */
	@Override
	public void readResults( ResultItem resultItem )throws DriverException {

		// nextPageToken is always replaced, even by an empty value, but only a non-empty token is
		// written to the rows@next output.
		nextPageToken = resultItem.getValue("rows@next");
		if(!StringUtils.isNullOrEmpty(nextPageToken)) {
			requestContext.setOutput("rows@next", nextPageToken);
		}

		// build row		
		if (StringUtils.equalsIgnoreCase(context.getValue("TableName"), "TransactionPayments")) {
			// One row is pushed per payment amount; with zero payments no row is pushed and
			// finished stays false.
			int count= resultItem.getValueCount("transactionarray_transaction_monetarydetails_payments_payment_paymentamount");
			
			// With more than one payment, non-ID columns read the i-th value while TransactionID
			// and OrderID take the first; with one payment every column reads its first value.
			boolean withPaging = count > 1 ? true : false;

			for (int i = 0; i < count; i++) {
				HashMap mapping = new HashMap();
				Vector rawValues = new Vector();

				for( Column col : columns ) {
					String xpath = (col.xpath != null && !col.pushAsDelimited ) ? col.xpath : col.name;
					xpath = xpath.replace("/", "_");
					// mapping gives each column's index in rawValues, and the output receives both
					// as a map plus a vector.
					mapping.put(col.name, rawValues.size());
					
					if((!StringUtils.equalsIgnoreCase(col.name, "TransactionID") && !StringUtils.equalsIgnoreCase(col.name, "OrderID")) && withPaging) {
						rawValues.add(resultItem.getValueAt(xpath.toLowerCase(), i));
					}
					
					else
						rawValues.add(resultItem.getValue(xpath.toLowerCase()));
				}
				requestContext.getOutput().setMap(mapping);
				requestContext.getOutput().setVector(rawValues);
				
				copySessionParams();
				requestContext.pushOutput();
				finished = true;
			}
		} else if (StringUtils.equalsIgnoreCase(context.getValue("TableName"), "OrderPayments")) {
			
			// At most one row is pushed, and only when a payment amount exists.
			if (!StringUtils.isNullOrEmpty(resultItem.getValue("monetarydetails_payments_payment_paymentamount"))) {
				for (Column col : columns) {
					String xpath = (col.xpath != null && !col.pushAsDelimited ) ? col.xpath : col.name;
					xpath = xpath.replace("/", "_");
					requestContext.setOutput(col.name, resultItem.getValue(xpath));
				}
				copySessionParams();
				requestContext.pushOutput();
				finished = true;
			}
		} else {
			// build row
			for (Column col : columns) {

				// The default is used only when it is non-empty and the result has no value under
				// the column name itself.
				if (!StringUtils.isNullOrEmpty(col.defaultValue) && StringUtils.isNullOrEmpty(resultItem.getValue(col.name))) {

					requestContext.setOutput(col.name, col.defaultValue);
				} else {
					String xpath = (col.xpath != null && !col.pushAsDelimited ) ? col.xpath : col.name;
					xpath = xpath.replace("/", "_");
					
					// Delimited values get a comma before every value after the first. Multiple
					// values get one only once text exists, so empty leading values add no
					// separator.
					if( col.multipleValues || col.pushAsDelimited ){
						int count = resultItem.getValueCount(xpath);
						StringBuilder values = new StringBuilder();
						for( int i = 0; i < count; i++ ){
							String value = resultItem.getValueAt(xpath, i);
							if( col.pushAsDelimited ){
								values.append( (i > 0) ? ("," + value) : value);
							}
							else{
								// Multiple values, like delimited ones, are joined with commas.
								values.append( (values.length() > 0) ? ("," + value) : value);
							}
						}
						requestContext.setOutput(col.name, values.toString());
					}
					else if( col.isAggregate ){
						StringBuilder values = new StringBuilder();
						// E.g. a stored path a/b_{0} becomes a_b_{0} and the unindexed a_b.
						String aggregateXpath = StringUtils.replace(col.xpath, "/", "_");
						String xpathNoIteration = StringUtils.replace(aggregateXpath, "_{0}", "");
						// Several values under the unindexed path are all joined. Otherwise its
						// single value, if any, comes first, then a_b_1, a_b_2 and so on are read
						// until one has no value.
						if( resultItem.getValueCount(xpathNoIteration) > 1 ){
							for( int i = 0; i < resultItem.getValueCount(xpathNoIteration); i++ ){
								values.append( (i != 0) ? ("," + resultItem.getValueAt(xpathNoIteration, i)) : resultItem.getValueAt(xpathNoIteration, i) );
							}
						}
						else{
							boolean appendedFirstValue = false;
							if( resultItem.getValueCount(xpathNoIteration) == 1 ){
								values.append(resultItem.getValue(xpathNoIteration));
								appendedFirstValue = true;
							}
							// else if the parsed value has multiple occurrences
							for( int i = 1; resultItem.getValueCount(StringUtils.format(aggregateXpath, new String[]{i + ""})) != 0; i++ ){
								// A comma precedes each indexed value, except the first one when
								// no unindexed value was added.
								if( i > 1 || appendedFirstValue ){
									values.append(",");
								}
								values.append(resultItem.getValue(StringUtils.format(aggregateXpath, new String[]{i + ""})));
							}
						}
						requestContext.setOutput(col.name, values.toString());
					}
					else{
						requestContext.setOutput(col.name, resultItem.getValue(xpath));
					}

				}
			}
			
			copySessionParams();
			requestContext.pushOutput();
		}
	}

	/**
	 * Queues one token per pair of start and end windows, each starting at 1 with 0 results; e.g.
	 * 2 start windows and 3 end windows give 6 tokens. A side with no dates adds one empty window.
	 * Any failure is rethrown through ErrorFactory.
	 */
	public void addDateRangeRequests(DateCursor startFromCur, DateCursor startToCur, DateCursor endFromCur, DateCursor endToCur, PageProvider pageProvider) throws DriverException {
		try {
			Vector endDateRanges = new Vector();
			Vector startDateRanges = new Vector();

			if(startFromCur == null && startToCur == null) {
				// keeps startDateRanges non-empty when no start dates are given
				startDateRanges.add("|"); 
			} else {
				startDateRanges = splitDateRange(startFromCur, startToCur, startDateField);
			}

			if(endFromCur == null && endToCur == null) {
				endDateRanges.add("|"); 
			} else {
				endDateRanges = splitDateRange(endFromCur, endToCur, endDateField);
			}

			for(Iterator it =startDateRanges.iterator(); it.hasNext(); ){
				String startDateRange = (String)it.next();
				for(Iterator it2= endDateRanges.iterator(); it2.hasNext(); ){
					String endDateRange = (String)it2.next();
					String paginationToken = "1" + "|" + "0" + "|" + startDateRange + "|" + endDateRange;
					pageProvider.addPage(paginationToken);
				}
			}
		} catch (Exception e) {
			throw ErrorFactory.create(e);
		}
	}

	/**
	 * Cuts the span into consecutive windows that share their end points; e.g. a difference of 300
	 * gives windows of 119, 119 and 62. Equal dates give one empty window, and a reversed pair
	 * throws.
	 */
	public Vector<String> splitDateRange(DateCursor fromCur, DateCursor toCur, String dateField)
			throws DriverException {
		Vector subDates = new Vector();
		try {
			if(toCur.compare(fromCur) < 0)
				throw ErrorFactory.create("{0}To date must be greater then {0}From date", dateField);

			int diff = (int)toCur.difference(fromCur, 0);
			String fromRange = fromCur.toString();
			String toRange = fromCur.toString();
			// split into chunks of at most 119 days
			while(diff > 0) {
				fromRange = fromCur.toString();
				if(diff > 119) {
					// addDays moves fromCur in place, so the caller's cursor is changed.
					fromCur.addDays(119);
				} else
					fromCur.addDays(diff);
				toRange = fromCur.toString();
				subDates.add(fromRange + "|" + toRange);

				diff = (int)toCur.difference(fromCur, 0);
			}
			// Equal From and To dates produce one empty pair.
			if(subDates.size() == 0){
				subDates.add("|");
			}
	
		} catch (Exception e) {
			throw ErrorFactory.create(e);
		}

		return subDates;
	}

	@Override
	public String getDescription() {
		return null;
	}
}
