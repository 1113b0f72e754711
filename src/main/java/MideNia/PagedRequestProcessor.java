package MideNia;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;

/**
 * Paged processor drives the pagination loop for requests that spread
 * results across multiple pages, initializes the request, and merges
 * the pagination data.
 **/

public class PagedRequestProcessor implements RequestProcessor, OperationHandler {

	private int pageIndex = 0;
	private CallContext callContext;
	private Hashtable columnMap;
	/**
	 * This list is filled by processResponse while execute walks it by index, so the list can grow
	 * during the loop.
	 */
	private final ArrayList<String[]> pendingPages = new ArrayList<String[]>();
	private ArrayList fieldNames;
	private Hashtable defaults;
	private boolean delimitedPush;
	private ArrayList xpathFields;
	private Hashtable savedValues;
	private HashMap nodeIndexMap;
	private int maxDepth;
	
	@Override
	public void execute(ConnectionConfig connection, SqlCommand command, OperationContext context) throws DriverException {

		callContext = context.getCallContext();
		
		// see what do we load for this type of call
		String resourceName = command.getStatement().getResourceName();
		ApiDocument endpoint = ApiHelper.getTemplate( connection, resourceName, true );	
		
		String baseUrlType = callContext.getInput("BaseURLType");
		String relativePath = callContext.getInput("RelativeXpath");
		String subRelativePath = callContext.getInput("SubRelativeXpath");
		String childProperty = callContext.getInput("RecursiveChildElement");

		ApiDocument schema = ApiHelper.getDocument( callContext, resourceName);
		
		// prepare request - combine the request parameters and endpoint parameters
		ApiCall builder = new ApiCall( command.getStatement(), schema );
		builder.analyzeWhere(command.getStatement().getCriteria(), null, false);
		builder.setTemplate(endpoint);
		builder.setRawMode(true);

		builder.prepare();
		
		// obtain the prepared collections
		Hashtable parameters = builder.getParameters();
		columnMap = builder.getMirrorValues();
					
		// ensure all required parameters are provided
		if (parameters.containsKey("marketplaceid") == false && "AccountApiUrl".equals(baseUrlType)) {
			throw ErrorFactory.missingColumns( new String[]{"MarketPlaceId"});
		}
		
		String required = endpoint.getOption("other:selectrequired");
		if (StringUtils.isNullOrEmpty(required) == false)
		{
			String[] requiredParameters = StringUtils.split(required, ",");
			
			if (ApiUtils.containsAllKeys(parameters, requiredParameters) == false) 
			{
				// error - parameters are missing
				throw ErrorFactory.missingColumns( requiredParameters);
			}
		}

		// define the request object
		String urlBase = ApiUtils.buildUrl( connection, baseUrlType);
	
		// finish constructing the request url
		urlBase += builder.getQueryString();
		
		HttpRequest request = ApiUtils.createRequest( connection, urlBase );
		PagedRequest pagedRequest;
		
		// split the push, pull and aggregate columns
		Hashtable push = new Hashtable();
		Hashtable pull = new Hashtable();

		ArrayList allProperties = ApiUtils.combinePaths(relativePath, subRelativePath);
		ApiUtils.collectAggregates(schema, allProperties, push, pull );

		// collect all fields defined in schema that have xpath with "/" in it
		xpathFields = new ArrayList();
		for (ColumnDef  field : schema.getColumns()) {
			String xpath = field.getAttribute("other:xpath");
			if (StringUtils.isNullOrEmpty(xpath) == false && StringUtils.contains(xpath, "/", true)) {
				// add the column name
				xpathFields.add(field.getName());
			}
		}
		
		// also add child tree generator
		if (StringUtils.isNullOrEmpty(childProperty) == false) {
			// The same aggregate name is used as the pull path, as a key in the index map, and as
			// the row value that supplies the next page id.
			String pullPath = "ChildCategoryTreeNodesAggr";
			ApiUtils.putPath(pull, allProperties, childProperty, pullPath);
	
			nodeIndexMap = buildIndexMap(schema);
			
			// maximum depth of the child tree
			maxDepth = ApiUtils.maxDepth(connection, endpoint);
		}
		
		// collect path parameters
		fieldNames = ApiUtils.extractUrlParams(schema);
		
		// set default values
		defaults = ApiUtils.defaultValues(schema);
		
		// are push values concatenated in one delimited field?
		delimitedPush = ApiUtils.hasDelimitedPush(schema);
		
		pagedRequest = createRequest(push,pull, allProperties);
		
		RequestSender sender = new RequestSender( request, pagedRequest );
		
		// send the initial request
		sender.send("GET");
		
		// if the response contains pagination, page through the request
		int i = 0;
		// size() is read on every pass because each fetch can append new pages. Each entry holds a
		// page id and its depth index.
		while (i < pendingPages.size()) {
			String[] page = pendingPages.get(i++);
			
			// initialize the pagination control data
			pageIndex = StringUtils.toInt(page[1], 0);
	
			// create another pagination response processor
			pagedRequest = createRequest(push, pull, allProperties);
			pagedRequest.fetch(page[0]);
		}

	}

	private PagedRequest createRequest(Hashtable push, Hashtable pull, ArrayList<String> allPaths) throws DriverException {
		PagedRequest paged;

		paged = new PagedRequest( callContext);
		
		paged.setStrict(false);
		paged.setAutoFetch(false);
		paged.setHandler(this);
		paged.setPushColumns(push);
		paged.setPullColumns(pull);
		if (nodeIndexMap != null) {
			paged.setIndexMap(nodeIndexMap);
		}
		paged.setPaths(allPaths);
		if (delimitedPush) {
			paged.setMode(PagedRequest.FLAG_DELIMITED);
		}
		return paged;
	}

	private HashMap buildIndexMap(ApiDocument schema) {
		HashMap result = new HashMap();
		int index = 0;
		
		for (ColumnDef column : schema.getColumns())
		{
			result.put(StringUtils.toLowerCase( column.getName() ), index++);
		}

		// The aggregate column takes the index just after the last schema column. For example,
		// with 5 columns it gets index 5.
		result.put(StringUtils.toLowerCase("ChildCategoryTreeNodesAggr"), index);
		
		return result;
	}

	@Override
	public void processResponse(CallContext callContext) throws DriverException {
		ResultItem row = callContext.getOutput();
		String[] page;
		String nextIndex;
		String pageId;
				
		// first carry the xpath fields over the pages
		if (pageIndex == 0) {
			// cache the values
			savedValues = new Hashtable();
			for (int i = 0 ; i < xpathFields.size() ; i++) {
				String name = (String) xpathFields.get(i);
				String value = row.getValue(name);
				if (value != null) {
					savedValues.put(name, value);
				}
			}
		}
		else {
			// restore the values
			Enumeration e = savedValues.keys();
			while (e.hasMoreElements()) {
	            String key = (String) e.nextElement();
	            row.setValue(key, (String) savedValues.get(key));
			}
		}
		
		ApiUtils.setAll( row, columnMap );

		// next extract and set the url parameters to the column values
		ApiUtils.applyTransforms( row, fieldNames );
		
		// set default values
		ApiUtils.setDefaults( row, defaults );
		
		pageId = row.getValue("ChildCategoryTreeNodesAggr");

		// report "page" of results
		callContext.pushOutput();

		// With -1 the depth is unlimited. Otherwise, when maxDepth is 3, paging stops after
		// the rows at index 3 are emitted.
		if (maxDepth != -1 && pageIndex >= maxDepth) {
			// stop paging once the maximum depth is reached
			pageId = null;
		}
		
		// no further page
		if (StringUtils.isNullOrEmpty(pageId)) {
			return;
		}

		// found a next page - append it to the list
		nextIndex = StringUtils.intToString(pageIndex + 1);
		page = new String[] {pageId, nextIndex };
		pendingPages.add(page);
	}
}
