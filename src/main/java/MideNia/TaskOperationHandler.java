/*
 * Posts a download-task request and reports the outcome as outputs. The operation name selects a
 * parameter template and an order_task or inventory_task URL suffix. A JSON body is built from
 * inputs or their defaults and sent as a POST. Success is true only for status 202, and TaskId is
 * taken from the location header. Errors inside the try become Success "False" plus a message
 * rather than exceptions, and the outputs are pushed in every case that reaches the end.
 */
package MideNia;

/**
 * Creates an order or inventory download task and reports the resulting task id.
 */
public class TaskOperationHandler implements OperationHandler {

	@Override
	public void execute(ConnectionConfig connectionConfig,
			SqlCommand command, OperationContext operationContext)
			throws DriverException {
		CallContext requestContext = operationContext.getCallContext();
		String operationName = requestContext.getInput("OperationName");
		// The template lookup sits outside the try, so its exceptions propagate to the caller.
		ColumnDef[] operationParams = ApiHelper.getTemplate(connectionConfig, operationName, true).getColumns();
		RequestSender sender = null;
		
		try {
			String baseUrl = ApiUtils.buildUrl(connectionConfig, requestContext.getInput("BaseURLType"));
			
			// Any other operation name leaves the base URL without a suffix.
			if (StringUtils.equalsIgnoreCase(operationName, "CreateOrderTask")) {
				baseUrl +=  "order_task";
			}
			else if (StringUtils.equalsIgnoreCase(operationName, "CreateInventoryTask")) {
				baseUrl += "inventory_task";
			}
			
			HttpRequest request = ApiUtils.createRequest(connectionConfig, baseUrl);
	            request.setContentType("application/json");
	            sender = new RequestSender(request);
	            sender.setPostData(buildRequestBody(requestContext, operationParams));
	            sender.send("POST");
	            requestContext.setOutput("Success", StringUtils.toBooleanString(sender.getStatusCode()==202));
	            String location = StringUtils.asString(sender.getHeaders().get("location"));
	            
	            // TaskId is the text after the last "/", so ".../inventory_task/123" gives "123".
	            requestContext.setOutput("TaskId", location.substring(location.lastIndexOf("/")+1));
	            requestContext.setOutput("Description", "Successfully created download task. Please check the task status by selecting from the Tasks table with TaskID and FeedType.");
	        } catch (Exception e) {
	        	requestContext.setOutput("Success", "False");
	        	requestContext.setOutput("Description", StringUtils.errorMessage(e));
	        } finally {
	        	// The sender is closed whether or not the request succeeded.
	        	if (sender != null) sender.close();
	        }
		requestContext.pushOutput();
	}
	
	/**
	 * Each parameter uses its input value, or else its other:default attribute. Parameters lacking
	 * an xpath or a value are skipped, and the rest are added under the json/ root at their xpath.
	 */
	private static String buildRequestBody(final CallContext context, final ColumnDef[] parameters) throws DriverException {
		XmlDocumentBuilder builder = new XmlDocumentBuilder();
		for (ColumnDef parameter : parameters) {
			String xpath = parameter.getAttribute("other:xpath");		
			String value = StringUtils.coalesce(context.getInput(parameter.getName()), parameter.getAttribute("other:default"));

			if (StringUtils.isNullOrEmpty(xpath) || StringUtils.isNullOrEmpty(value))
				continue;
			
			builder.addElement("json/" + xpath, value, false);
		}
		return builder.toString();
	}
}
