/*
 * Base class for request classes that turn a parsed SQL command into one API call. init must run
 * first. It copies the call options into the shared result item, takes the connection and query
 * from the call context, runs RequestSetup, and records the table name for statements that are not
 * stored procedures. execute then builds and runs an ApiCall and rethrows any error it reports.
 * buildRequest depends on that executor to map column filters to post names, then renders the
 * parameters and output selectors as an XML request; setRepeatPaths writes the repeat and error
 * xpaths back into the result item.
 */
package MideNia;

import java.util.Enumeration;
import java.util.Hashtable;

public class ApiRequestBase
{
   /**
    * Result item shared with the call context: init copies options and TableName into it, and
    * setRepeatPaths reads relativexpath and elementMap from it and writes the two xpath settings
    * back.
    */
   protected ResultItem context = null;
   protected ConnectionConfig connection = null;
   protected CallContext requestContext = null;
   /**
    * Assigned only by execute; buildRequest calls getPostName on it for any filter bound to a
    * column, so execute must run before such a call.
    */
   protected ApiCall queryExecutor = null;
   protected SqlCommand query = null;
   protected ApiDocument document = null;
   /**
    * Left null when there is no query or statement, or when the command is a stored procedure;
    * execute then passes null on to getDocument and the TableSettings lookup.
    */
   protected String tableName;


	protected void init(CallContext callContext) throws DriverException{
		requestContext = callContext;
		context = callContext.getResultItem();
		StringUtils.copyValues(callContext.getOptions(),context,false);
		connection = (ConnectionConfig)callContext.getObject("connection");
		RequestSetup.configure(requestContext,context,connection);
		query = (SqlCommand)requestContext.getObject("query");
		// Stored-procedure commands never set tableName or the TableName value, even when they
		// carry a statement.
		if ((query != null) && (query.getStatement() != null) && (query.getType() != SqlCommandType.SP)){
			tableName = query.getStatement().getResourceName();
			context.setValue("TableName", tableName);
		}
	}

	protected void execute() throws DriverException{
		if((query == null) || (query.getStatement() == null)) {
			throw ErrorFactory.create("The SQL statement must not be empty.");
		}
		document = ApiHelper.getDocument(requestContext,tableName);
		queryExecutor = new ApiCall(query.getStatement(),document);
		queryExecutor.setConnection(connection);
		// Order mode is switched on only when tableName appears in TableSettings.VALUES.
		queryExecutor.setOrderMode(StringUtils.contains(TableSettings.VALUES,tableName,true));
		queryExecutor.setCommandType(query.getType());
		queryExecutor.setRawMode(false);
		queryExecutor.execute();
		// Failures are read back through getError after execute returns, so the error is rethrown
		// here for the caller to see.
		if(queryExecutor.getError() != null){
			throw queryExecutor.getError();
		}
	}

	/**
	 * Overload that supplies an empty selector table and a new XmlDocumentBuilder.
	 */
	public String buildRequest(ResultItem resultItem, Hashtable parameters) throws DriverException{
		return buildRequest(resultItem,parameters,new Hashtable());
	}

	public String buildRequest(ResultItem resultItem, Hashtable parameters, Hashtable outputSelectors) throws DriverException{
		return buildRequest(resultItem,parameters,outputSelectors,new XmlDocumentBuilder());
	}

	/**
	 * Every value in parameters must be a FilterValue, and the table keys are used only to fetch
	 * them. The request name is the value's own name when it has no column, and otherwise the
	 * executor's post name for that column.
	 */
	public String buildRequest(ResultItem resultItem, Hashtable parameters, Hashtable outputSelectors, XmlDocumentBuilder documentBuilder) throws DriverException{
		Hashtable requestParams = new Hashtable();

		Enumeration paramKeys = parameters.keys();

		while (paramKeys.hasMoreElements())
		{
			String key = (String)paramKeys.nextElement();
			FilterValue parameterValue = (FilterValue)parameters.get(key);
			String paramName = null;
			if(parameterValue.getColumn() == null) {
				paramName = parameterValue.getName();
			} else {
				paramName = queryExecutor.getPostName(parameterValue.getColumn());
			}
			String valueStr = parameterValue.getValue();

			// OrderId matches case-insensitively. "5,7" becomes OrderIDArray/OrderID[0]=5 and
			// OrderIDArray/OrderID[1]=7, while a single "5" becomes OrderIDArray/OrderID=5 with no
			// index.
			if(StringUtils.equalsIgnoreCase(paramName,"OrderId")){
				if (valueStr.contains(",")){
					String[] orderIds = StringUtils.split(valueStr,",");
					String path = null;
					for(int i = 0; i < orderIds.length; i++)
					{
						path = "OrderIDArray/OrderID[" + i + "]";
						requestParams.put(path, new FilterValue(path, orderIds[i]));
					}
				}
				else
				{
					requestParams.put("OrderIDArray/OrderID", new FilterValue("OrderIDArray/OrderID", valueStr));
				}
			}
			else if(StringUtils.equalsIgnoreCase(paramName,"VariationSpecifics"))
			{
				// VariationSpecifics values have their outer element stripped by unwrapXml before
				// they are sent.
				requestParams.put(paramName, new FilterValue(paramName, unwrapXml(valueStr)));
			}
			else
			{
				requestParams.put(paramName, new FilterValue(paramName, valueStr));
			}
		}

		// Selectors are numbered in Hashtable enumeration order, so the OutputSelector[n] indexes
		// run from 0 without gaps but do not follow insertion order. Only each value's getValue is
		// used.
		int cnt = 0;
		Enumeration selectorKeys = outputSelectors.keys();
		while(selectorKeys.hasMoreElements())
		{
			FilterValue parameterValue = (FilterValue)outputSelectors.get(selectorKeys.nextElement());
			String selector = "OutputSelector[" + cnt++ + "]";
			requestParams.put(selector, new FilterValue(selector, parameterValue.getValue()));
		}

		return ApiCallBuilder.toXmlRequestInto(resultItem,requestParams,documentBuilder);
	}

	/**
	 * Strips everything up to the first '>' and from the last '<' onward. For "<a><b>x</b></a>", i
	 * is 3 and j is 11, which gives "<b>x</b>". Null, empty text, text not starting with '<', and
	 * "<a/>" (where j 0 is less than i 4) come back unchanged.
	 */
	public static String unwrapXml(String text)
   {
		if(!StringUtils.isNullOrEmpty(text))
		{
			if((text.charAt(0) == '<') && (text.indexOf('>') >= 0))
			{
				int i = text.indexOf(">") + 1;
				int j = text.lastIndexOf("<");
				if (j < i){
              return text;
            }
				return text.substring(i, j);
			}
		}
		return text;
	}

   /**
    * Needs init first, since it reads context and query. Missing relativexpath or elementMap
    * counts as "". For GetItem on itemlisting with a SELECT, the repeat path is
    * "/GetItemResponse/Item" and the error path "/GetItemResponse/Errors". A non-SELECT on those
    * tables gets "/<call>Response/" with a trailing slash. Other tables use
    * elementMap+relativexpath and elementMap+"Errors".
    */
   public void setRepeatPaths(String callName, String table) throws DriverException{
		String relativeXpath = context.getValue("relativexpath") == null ? "" : context.getValue("relativexpath");
		String elementMap = context.getValue("elementMap") == null ? "" : context.getValue("elementMap");
		String repeatXpath = null;
		String errorXpath = null;

		if((StringUtils.equalsIgnoreCase(table, "itemlisting")) || (StringUtils.equalsIgnoreCase(table, "itemvariations")))
		{
			if(query.getType() == SqlCommandType.SELECT)
			{
				if((StringUtils.equalsIgnoreCase(callName, "GetItem")) && (!StringUtils.equalsIgnoreCase(table, "itemvariations"))) {
					repeatXpath = "/" + callName + "Response/Item";
				} else {
					repeatXpath = elementMap + relativeXpath;
				}
			} else {
				repeatXpath = "/" + callName + "Response/";
			}
			errorXpath = "/" + callName + "Response/Errors";
		}
		else
		{
			errorXpath = elementMap + "Errors";
			repeatXpath = elementMap + relativeXpath;
		}
		context.setValue("repeatelementxpath", repeatXpath);
		context.setValue("errorrepeatelement", errorXpath);
	}
}
