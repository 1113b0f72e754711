/*
 * Runs a SQL command as a paged HTTP GET. execute builds an ApiCall in raw mode with the table's
 * template and sets up paging for a SELECT with no item filter. It then checks the required
 * where-clause columns and sends the request through a PagedRequest that calls back into this
 * object. processResponse runs once per returned row: it copies the mirror values collected by
 * execute into the output and pushes it. It also registers the next page once a full page has been
 * counted. The counters and hasMore live on the instance and are not reset by execute.
 */
package MideNia;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;

public class  PagedFetchHandler implements RequestProcessor, OperationHandler
{
	ApiCall queryExecutor;
	private PageProvider pageProvider;
	/**
	 * Rows per page; it is sent as the limit and also used as the full-page threshold in
	 * processResponse.
	 */
	private final int pageSize = 500;
	private int rowOffset;
	private int rowsSeen = 0;
	/**
	 * True only for a SELECT whose provider is a PagedProvider and whose where clause is not
	 * filterable per hasItemFilter.
	 */
	private boolean paging = false;
	private boolean hasMore = true;

	private Hashtable fieldMap;

	@Override
	public void execute(ConnectionConfig connection, SqlCommand sqlCommand, OperationContext context) throws DriverException{
		String baseUrlType = null;
		CallContext ctxCall = context.getCallContext();
		String tableName = sqlCommand.getStatement().getName();

		ApiDocument template = ApiHelper.getTemplate(connection, tableName, true);
		baseUrlType = ctxCall.getInput("BaseURLType");
		String xPath = ctxCall.getInput("RelativeXpath");

		ApiDocument document = ApiHelper.getDocument(ctxCall, tableName);
		queryExecutor = new ApiCall(sqlCommand.getStatement(), document);
		queryExecutor.setConnection(connection);
		queryExecutor.setCommandType(sqlCommand.getType());
		queryExecutor.setTemplate(template);
		queryExecutor.setRawMode(true);

		if (sqlCommand.getType() == SqlCommandType.SELECT){
			this.pageProvider = ((PageProvider)ctxCall.getObject("PageProvider"));
			// hasItemFilter uses queryExecutor, so it has to come after the executor is built.
			paging = pageProvider instanceof PagedProvider && !hasItemFilter(sqlCommand);

			if (paging)
			{
				applyPaging(ctxCall);
			}	
		}
		// Without rows@next, applyPaging registers a first page and clears hasMore, so this call
		// returns before any request is sent.
		if (!hasMore)
		{
			return;
		}

		queryExecutor.execute();

		Hashtable paramItems = queryExecutor.getParameters();
		fieldMap = queryExecutor.getMirrorValues();

		// Parameter keys are checked in lowercase. MarketPlaceId is required only when BaseURLType
		// is AccountApiUrl.
		if ((!paramItems.containsKey("marketplaceid")) && (StringUtils.equalsIgnoreCase(baseUrlType, "AccountApiUrl")))
		{
			throw ErrorFactory.missingColumns(new String[] { "MarketPlaceId" });
		}
		String keys = template.getOption("other:selectrequired");

		if (!StringUtils.isNullOrEmpty(keys))
		{
			String[] requiredKeys = StringUtils.split(keys, ",");
			// Tasks needs at least one of the listed columns, while every other table needs all of
			// them.
			if (StringUtils.equalsIgnoreCase(tableName, "Tasks"))
			{
				if (!containsAny(paramItems, requiredKeys))
				{
					throw ErrorFactory.create("The query requires at least one of the following columns in the where clause: {0}", StringUtils.join(", ", new ArrayList<String>(Arrays.asList(requiredKeys))));
				}
			}
			else if (!ApiUtils.containsAllKeys(paramItems, requiredKeys))
			{
				throw ErrorFactory.missingColumns(requiredKeys);
			}
		}

      // The URL is the base URL for the BaseURLType followed by the executor's query string.
      HttpRequest clientRequest = ApiUtils.createRequest(connection, ApiUtils.buildUrl(connection, baseUrlType) + queryExecutor.getQueryString());

		PagedRequest pagedRequest = new PagedRequest(ctxCall);
		pagedRequest.setStrict(false);
		pagedRequest.setHandler(this);
		Hashtable simpleElements = new Hashtable();
		Hashtable complexElements = new Hashtable();
		ArrayList allXPaths = ApiUtils.combinePaths(xPath, ctxCall.getInput("SubRelativeXpath"));
		ApiUtils.collectAggregates(document, allXPaths, simpleElements, complexElements);

		pagedRequest.setPushColumns(simpleElements);
		pagedRequest.setPullColumns(complexElements);
		pagedRequest.setPaths(allXPaths);

		if (ApiUtils.hasDelimitedPush(document))
		{
			pagedRequest.setMode(PagedRequest.FLAG_DELIMITED);
		}
		// Each parsed row comes back through processResponse via the handler set above.
		RequestSender sender = new RequestSender(clientRequest, pagedRequest);
		sender.send("GET");
	}

	private boolean containsAny(Hashtable params, String[] keys)
	{
		for (int j = 0; j < keys.length; j++)
		{
			String key = keys[j];
			if (params.containsKey(StringUtils.toLowerCase(key)))
			{
				return true;
			}
		}
		return false;
	}

	/**
	 * Criteria are analysed on the shared executor; with no where clause the result is false.
	 */
	private boolean hasItemFilter(SqlCommand command) throws DriverException
	{
		boolean filterable = false;
		if (command.getStatement().getCriteria() != null)
		{
			queryExecutor.analyzeWhere(command.getStatement().getCriteria(), null, false);
			filterable = queryExecutor.isFilterable();
		}
		return filterable;
	}

	private void applyPaging(CallContext callContext) throws DriverException
	{
		String rowsNext = callContext.getInput("rows@next");
		if (StringUtils.isNullOrEmpty(rowsNext))
		{
			rowOffset = 0;
			((PagedProvider)pageProvider).setOffset(rowOffset);
			((PagedProvider)pageProvider).setPageSize(pageSize);
			pageProvider.addPage("foo");
			hasMore = false;
		}
		else
		{
			int[] parsed = new int[1];
			// The offset parsed from rows@next is sent with limit 500 as query parameters.
			rowOffset = PagedProvider.parseOffset(rowsNext, parsed);
			queryExecutor.addParameter("limit", StringUtils.intToString(pageSize));
			queryExecutor.addParameter("offset", StringUtils.intToString(rowOffset));
		}
	}

	@Override
	public void processResponse(CallContext callContext) throws DriverException{
		if (paging)
		{
			rowsSeen += 1;
			// Equality means the next page is registered once, on the 500th row. At offset 1000
			// that page is "1500"; a short page registers nothing.
			if (rowsSeen == pageSize)
			{
				pageProvider.addPage(StringUtils.intToString(rowOffset + pageSize));
			}
		}
		ApiUtils.setAll(callContext.getOutput(), fieldMap);
		callContext.pushOutput();
	}
}
