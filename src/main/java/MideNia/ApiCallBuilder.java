/*
 * Builds the XML body of an API request from a ResultItem that describes the call and a table of
 * named parameter values, writing elements into an XmlDocumentBuilder by slash-separated path.
 * toXmlRequest creates a fresh builder and goes through toXmlRequestInto, which decides from the
 * call name whether a token is required and fetches it, and then through appendRequest, which
 * writes the namespace, the optional credential and one element per parameter. The static append
 * helpers fill repeated list elements either from plain inputs or from rows of a table resolved
 * through a DataSource; an unrecognized table name counts as a literal value. The only instance
 * state is settings, set by configure and read by configureOAuthCallback, so configure must run
 * first.
 */
package MideNia;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * Builds API calls to be made and configures how their results are read.
 */
public class ApiCallBuilder {

	/**
	 * Null until configure runs; configureOAuthCallback reads CallbackUrl and state from it, so
	 * calling that first fails.
	 */
	protected ResultItem settings = null;

	
	public void configure(CallContext context) throws DriverException {
		this.settings = context.getResultItem();
		
		// Copies the context's settings onto the result item itself, so later reads through
		// settings also see those values.
		StringUtils.copyValues(context.getSettings(), this.settings, false);
	}
	
	/**
	 * Builds the XML POST request for the specified RequestType.
	 * 
	 * @param requestItem A Result Item that contains the request configuration. 
	 * @param parameters A Hashtable that contains parameter string values indexed by parameter name.
	 * 
	 * @return A string containing the request
	 */
	public String toXmlRequest(ResultItem requestItem, Hashtable<String,FilterValue> parameters) throws DriverException  {
		// A new builder per call keeps the returned text limited to this request's elements.
		return toXmlRequestInto(requestItem,parameters, new XmlDocumentBuilder());
	}
	
	public static String toXmlRequestInto(ResultItem requestItem, Hashtable<String,FilterValue> parameters, XmlDocumentBuilder b) throws DriverException  {
		
		String callName = requestItem.getValue("callname");
		// Only the call names GetSessionID and FetchToken go without a token; every other call
		// name requires one.
		boolean requiresToken = !StringUtils.contains(new String[] { "GetSessionID", "FetchToken" }, callName, true);
		String accessToken = ApiUtils.requireAccessToken(requestItem, requiresToken);
		
		return appendRequest(requestItem, parameters, b, accessToken);
	}
	
	
	public static String appendRequest(ResultItem requestItem, Hashtable<String,FilterValue> parameters, XmlDocumentBuilder b, String accessToken) throws DriverException  {
			
		String callName = requestItem.getValue("callname");
		String baseUrlType = requestItem.getValue("BaseUrlType"); 
		
		// The root element is the call name plus "Request", e.g. callname "GetItem" gives paths
		// such as "GetItemRequest/Title".
		String requestElement = callName + "Request";
		
		// Append namespace 
		if ( StringUtils.equalsIgnoreCase("MerchandisingApiUrl", baseUrlType) )
			b.addElement(requestElement + "@xmlns", "http://www.ebay.com/marketplace/services", false);
		else {
			// Any BaseUrlType other than MerchandisingApiUrl, including a missing one, gets this
			// namespace and is the only branch that can carry a token.
			b.addElement(requestElement + "@xmlns", "urn:ebay:apis:eBLBaseComponents", false);
			
			boolean useOAuth = StringUtils.toBoolean(requestItem.getValue("UseOAuth"), false);
			
			// The token goes into the body only when UseOAuth is off (false when missing or
			// unparsable) and a token was actually returned.
			if ( !useOAuth && !StringUtils.isNullOrEmpty(accessToken) )
				b.addElement(requestElement + "/RequesterCredentials/eBayAuthToken", accessToken, false);
		}
		
		// Append parameters
		Enumeration keys = parameters.keys();
		
		// Hashtable enumeration order is unspecified, so the order of parameter elements need not
		// match the order they were added.
		while ( keys.hasMoreElements() ) {
			
			FilterValue kVal = parameters.get(keys.nextElement());
			
			// The element is named by the FilterValue's own name, not by the hashtable key.
			b.addElement(requestElement + "/" + kVal.getName(), kVal.getValue(), false);
		}
		
		// Returns the builder's whole text, so a builder passed in with earlier content returns
		// that content too.
		return b.toString();
	}

	
	/**
	 * Writes Name/Value entries under listName: when the input named by aggregateValue names a
	 * table, one entry per row; otherwise a single entry from the inputs named by nameValue and
	 * valueValue.
	 */
	public static void appendAggregateNameValues(CallContext context, XmlDocumentBuilder b, String listName, String aggregateValue, String nameValue, String valueValue, DataSource dataSource) throws DriverException {
		
		String aggregate = context.getInput(aggregateValue);
		
		if ( !StringUtils.isNullOrEmpty(aggregate) ) {
			
			// If we're working with an aggregate, it is evaluate to == null means that no table was found to match the table name.
			ResultItem[] table = queryTable(dataSource, aggregate, aggregateValue, "Aggregate", true);
			
			// An unrecognized table name writes nothing here, unlike appendAggregateValues, which
			// writes it as a literal.
			if (table == null)
				return;
				
			// Entry indexes follow row numbers, so rows with an empty Name leave gaps: rows 0 and
			// 2 named give listName[0] and listName[2].
			for (int i = 0; i < table.length; i++) {
				
				String itemSpecificName = table[i].getValue("Name");
				
				if ( !StringUtils.isNullOrEmpty(itemSpecificName) ) {
					
					// Example: row 0 named Color with values Red and Blue yields L[0]/Name=Color,
					// L[0]/Value[0]=Red, L[0]/Value[1]=Blue.
					b.addElement(listName + "[" + i + "]/" + "Name", itemSpecificName, false);
					
					// <Value>
					ArrayList<String> values = getValueList(table[i], dataSource);
					
					for (int ix = 0; ix < values.size(); ix++)				
						b.addElement(listName + "[" + i + "]/" + "Value[" + ix + "]", values.get(ix), false);
				}
			}
		} else {
			
			// Add Name/Value to list of NameValue elements	        	     
			String name = context.getInput(nameValue);
			// The value is written as is, even if empty, whenever the name is present.
			String value = context.getInput(valueValue);
			
			if ( !StringUtils.isNullOrEmpty(name) ) {
				
				b.addElement(listName + "[" + 0 + "]/" + "Name", name, false);
				b.addElement(listName + "[" + 0 + "]/" + "Value", value, false);
			}
		}
	}
	
	/**
	 * Writes plain repeated values under listName; here nameValue is the column read from each
	 * row, not an input name.
	 */
	public static void appendAggregateValues(CallContext context, XmlDocumentBuilder b, String listName, String aggregateValue, String nameValue, DataSource dataSource) throws DriverException {
		
		String aggregateList = context.getInput(aggregateValue);
		
		// A missing or empty input writes nothing.
		if (StringUtils.isNullOrEmpty(aggregateList))
			return;
		
		// If we're working with an aggregate, it is evaluate to == null means that no table was found to match the table name.
		ResultItem[] table = queryTable(dataSource, aggregateList, aggregateValue, "Aggregate", true);

		// For example, an input "A" that is not a table gives a single listName[0] = A.
		if (table == null) {
			// Not a table, just a single value.
			b.addElement(listName + "[" + 0 + "]", aggregateList, false);
		}
		else {		
			for (int i = 0; i < table.length; i++) {
								
				String nameRes = table[i].getValue(nameValue);
				
				if ( !StringUtils.isNullOrEmpty(nameRes) ) {
					// Rows whose column is empty are skipped but keep their index, leaving gaps.
					b.addElement(listName + "[" + i + "]", nameRes, false);
				}
			}
		}
	}
	
	
	// OUT: ArrayList of the String values within a 'Value' main node.
	private static ArrayList<String> getValueList(ResultItem result, DataSource dataSource) throws DriverException {
		
		// If the row's Value names a table, the result holds the non-empty Value cells of its
		// rows; otherwise it holds the Value text itself; an empty Value gives an empty list.
		ArrayList<String> values = new ArrayList<String>();
		
		String valueRes = result.getValue("Value");
		
		if ( StringUtils.isNullOrEmpty(valueRes) )
			return values; // Nothing here
		
		ResultItem[] valueTable = queryTable(dataSource, valueRes, "Value", "Values", false);

		if (valueTable != null) {
			
			for (ResultItem vResult : valueTable) {
				
				String value = vResult.getValue("Value");
				
				if (!StringUtils.isNullOrEmpty(value))
					values.add(value);
			}
			
			// A table whose rows all had empty values falls through, so the raw text is used
			// instead.
			if (values.size() != 0)
				return values;
		}

		values.add(valueRes);
		
		return values;
	}
	
	/**
	 * Turns a possible table name (trimmed) into rows; returns null only when resolution fails
	 * with the "not recognized as a valid table name or aggregate" message, which is how callers
	 * tell a table from a literal; any other failure is rethrown through ErrorFactory.
	 */
	private static ResultItem[] queryTable(DataSource dataSource, String tableName, String key, String rowKey, boolean required) throws DriverException {
		try {
			return TableResolver.resolve(dataSource, tableName.trim(), key, rowKey, required, true);
			
		} catch (Exception e) {
			
			String errMsg = StringUtils.errorMessage(e);
			
			if ( !StringUtils.contains(errMsg, "was not recognized as a valid table name or aggregate", true) )
				throw ErrorFactory.create(e);
		}
		
		return null;
	}

	/**
	 * Map keys are input names and map values are request parameter names; only non-empty inputs
	 * are kept, e.g. {ItemId→ItemID} with input ItemId=123 gives ItemID→FilterValue(ItemID,123),
	 * and two inputs mapped to one parameter leave whichever is enumerated last.
	 */
	public Hashtable<String,FilterValue> mapParams(CallContext context, Hashtable<String,String> map) throws DriverException {
		
		Hashtable<String,FilterValue> params = new Hashtable<String,FilterValue>();
		
		Enumeration keys = map.keys();
		
		while ( keys.hasMoreElements() ) {
			
			String mapKey = (String)keys.nextElement();
			String paramKey = map.get(mapKey);
			
			String value = context.getInput(mapKey);
			
			if ( !StringUtils.isNullOrEmpty(value) )
				params.put(paramKey, new FilterValue(paramKey, value));
		}
		
		return params;
	}
	
	/**
	 * Builds both repeat paths by plain concatenation with no separator added, so elementMap must
	 * already end where relativexpath and "Errors" can be appended.
	 */
	public void configureErrorElements(ResultItem requestItemResult) throws DriverException {
		
        String elementToCheck = requestItemResult.getValue("relativexpath");
            
        String errorPath = requestItemResult.getValue("elementMap");
        
        requestItemResult.setValue("repeatelementxpath", errorPath + elementToCheck);
        requestItemResult.setValue("errorrepeatelement", errorPath + "Errors");        
	}
	
	/**
	 * Requires configure to have run.
	 */
	public void configureOAuthCallback(OAuthConfig oauthConfig) throws DriverException {
		
        String configCallback = settings.getValue("CallbackUrl");
        
        boolean noCallback = StringUtils.isNullOrEmpty(configCallback);
        
        if(noCallback || (!oauthConfig.isCallbackEnabled() && !StringUtils.startsWith(configCallback, "http://", true))){
			
			// Without a configured callback the fixed default redirect is used; otherwise the
			// configured callback becomes the redirect itself.
			String returnUrl = noCallback ? "https://oauth.provider.example/oauth/" : configCallback;
			oauthConfig.setRedirectUrl(returnUrl);
			
			// State falls back to a localhost address when the state setting is absent.
			String localRedirectUrl = StringUtils.coalesce(settings.getValue("state"), "http://localhost:33333");
			
			String state;
			
			// State is URL-encoded only when the redirect is the configured callback rather than
			// the fixed default.
			if ( StringUtils.equalsIgnoreCase(returnUrl, "https://oauth.provider.example/oauth/") )
				state = localRedirectUrl;
			else
				state = StringUtils.urlEncode(localRedirectUrl);
			
			oauthConfig.getParameters().put("state", state);
			
		}else {
			
			// The configured callback is passed on through the state parameter.
			oauthConfig.setRedirectUrl("https://oauth.provider.example/oauth/");
			
			oauthConfig.getParameters().put("state", configCallback);
		}
	}	
}
