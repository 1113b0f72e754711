package MideNia;

/**
 * Creates an order or inventory download task and reports the resulting task id.
 */
public class TaskOperationHandler implements OperationHandler {

	@Override
	public void execute(ConnectionConfig connectionConfig,
			SqlCommand command, OperationContext operationContext)
			throws DriverException {
		OperationRequest requestContext = operationContext.getContext();
		String operationName = requestContext.getParam("OperationName");
		OperationParam[] operationParams = SoapEndpoint.forOperation(connectionConfig, operationName).getParams();
		SoapConnection connection = null;
		
		try {
			String baseUrl = ApiUtils.buildUrl(connectionConfig, requestContext.getParam("BaseURLType"));
			
			// Only the two task operations get an endpoint suffix; any other name posts to the
			// base URL unchanged.
			if (StringUtils.equalsText(operationName, "CreateOrderTask")) {
				baseUrl +=  "order_task";
			}
			else if (StringUtils.equalsText(operationName, "CreateInventoryTask")) {
				baseUrl += "inventory_task";
			}
			
			SoapRequest request = ApiUtils.createRequest(connectionConfig, baseUrl);
	            request.setContentType("application/json");
	            connection = new SoapConnection(request);
	            connection.setBody(buildRequestBody(requestContext, operationParams));
	            connection.execute();
	            // Success means the service answered 202 Accepted; other statuses still go on to
	            // read the task id.
	            requestContext.setParam("Success", StringUtils.toBooleanString(connection.getStatusCode()==202));
	            String location = StringUtils.asString(connection.getHeaders().get("location"));
	            
	            // The task id is the last path segment of the Location header; a missing header
	            // throws and the catch reports failure.
	            requestContext.setParam("TaskId", location.substring(location.lastIndexOf("/")+1));
	            requestContext.setParam("Description", "Successfully created download task. Please check the task status by selecting from the Tasks table with TaskID and FeedType.");
	        } catch (Exception e) {
	        	requestContext.setParam("Success", "False");
	        	requestContext.setParam("Description", StringUtils.errorMessage(e));
	        } finally {
	        	if (connection != null) connection.close();
	        }
		// The result is sent whether the request succeeded or failed.
		requestContext.send();
	}
	
	private static String buildRequestBody(final OperationRequest context, final OperationParam[] parameters) throws DriverException {
		XmlBuilder builder = new XmlBuilder();
		for (OperationParam parameter : parameters) {
			String xpath = parameter.getAttribute("other:xpath");		
			String value = StringUtils.coalesce(context.getParam(parameter.getName()), parameter.getAttribute("other:default"));

			// Parameters with no xpath or no value, even after falling back to the default, are
			// left out of the body.
			if (StringUtils.isNullOrEmpty(xpath) || StringUtils.isNullOrEmpty(value))
				continue;
			
			builder.addPath("/json/" + xpath, value, XmlOptions.DEFAULT);
		}
		return builder.toString();
	}
}
