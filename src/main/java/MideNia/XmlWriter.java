package MideNia;

/**
 * Posts a sender's request and returns the whole reply.
 */
public class XmlWriter {

	public String send(RequestSender sender) throws DriverException {
		// The reply text is read only after the POST send returns.
		sender.send("POST");
		return sender.getResponseText();
	}
}
