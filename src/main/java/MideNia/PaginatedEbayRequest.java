/*
 * Sends one XML POST call, or an update-helper call whose response becomes the output, and turns
 * the reply into rows. execute reads the paging and time-filter inputs and sets the API headers.
 * configureRepeatMap then builds an incremental XmlParser, and onChunk feeds it each response
 * chunk while the sender runs. The leading part of the raw response is also kept; if it shows a
 * failure acknowledgement, execute parses it again with a fresh parser in error mode, where
 * onRowFetched gathers messages into the thrown error instead of pushing rows.
 */
package MideNia;

import java.util.ArrayList;
import java.util.Hashtable;

public class PaginatedEbayRequest
  implements RequestHandler, Executable, ColumnMarker, ByteListener {
  /**
   * A value of -1 means no limit; any other value caps the rows from earlier pages plus the rows
   * from this call.
   */
  private int rowLimit = -1;
  /**
   * Counts every row delivered to onRowFetched in this call, error rows included, so error entries
   * are numbered from 1.
   */
  private int rowCount = 0;
  /**
   * Rows already returned by earlier pages, taken from the resultsSoFar input.
   */
  private int resultsSoFar = 0;
  /**
   * The four time filters stay empty unless they are given, and each one is copied into the
   * next-page token.
   */
  private String startTimeFrom = "";
  private String startTimeTo = "";
  private String endTimeFrom = "";
  private String endTimeTo = "";
  private XmlParser xmlParser;
  private RequestSender requestSender;
  private HttpRequest httpRequest;
  private StringBuilder errorBuffer;
  private boolean inError;
  private boolean onlyLongMessage;
  private String callName;
  /**
   * Set by onChunk when parsing a chunk fails, because that callback cannot throw; execute
   * rethrows it after sending.
   */
  private DriverException pendingError = null;
  /**
   * chunkBuffer is reloaded for every chunk, while responseBuffer keeps only the leading chunks
   * for the failure check.
   */
  private ByteBuffer chunkBuffer = new ByteBuffer();
  private ByteBuffer responseBuffer = new ByteBuffer();

  @Override
  public void onFields(ArrayList<ResultItem> fields)
    throws DriverException {
  }

  @Override
  public void onRowFetched(CallContext context) throws DriverException {
    this.rowCount += 1;

    ResultItem row = context.getOutput();

    // In error mode each row is one error entry. It gets a number, then the message field; when
    // message is empty it gets ShortMessage and LongMessage instead, and ShortMessage is dropped
    // if onlyLongMessage is set.
    if (this.inError) {
      this.errorBuffer.append(this.rowCount + ". ");
      if (StringUtils.isNullOrEmpty(row.getValue("message"))) {
        if (!this.onlyLongMessage) {
          this.errorBuffer.append(row.getValue("ShortMessage"));
        }
        this.errorBuffer.append(row.getValue("LongMessage"));
      } else {
        this.errorBuffer.append(row.getValue("message"));
      }

      // Error parameters are read as errorparameters_value, then errorparameters_1_value,
      // errorparameters_2_value and so on, stopping at the first empty one.
      int nParam = 0;
      String errParameter = row.getValue("errorparameters_value");
      while (!StringUtils.isNullOrEmpty(errParameter)) {
        this.errorBuffer.append(errParameter);
        nParam++;
        errParameter = row.getValue(new StringBuilder()
          .append("errorparameters_").append(
          nParam).append("_value")
          .toString());
      }
    } else {
      // Rows beyond the requested limit are skipped
      if ((this.rowCount + this.resultsSoFar <= this.rowLimit) ||
        (this.rowLimit == -1)) {
        // A next-page token is built only when the parser's row list size equals the row count,
        // the limit still has room, and the row carries both hidden pagination columns mapped in
        // configureRepeatMap.
        if ((this.xmlParser.getRows().size() == this.rowCount) &&
          (((this.rowLimit > 0) &&
          (this.rowCount + this.resultsSoFar < this.rowLimit)) ||
          (this.rowLimit == -1)) &&
          (row.getValueCount("__PageNumber__") > 0) &&
          (row.getValueCount(
          "__PaginationResult_TotalNumberOfPages__") > 0)) {
          // Page values that cannot be parsed fall back to 0; when both do, 0 < 0 is false, so no
          // token is written.
          int pageNumber = StringUtils.toInt(row.getValueAt("__PageNumber__", 0), 0);
          int totalPages = StringUtils.toInt(row.getValueAt(
            "__PaginationResult_TotalNumberOfPages__", 0), 0);

          if (pageNumber < totalPages) {
            // The token format is
            // nextPage|rowsSoFar|StartTimeFrom|StartTimeTo|EndTimeFrom|EndTimeTo; for example,
            // page 2 of 5 with 100 earlier rows and 50 rows here gives "3|150|" followed by the
            // four filters.
            StringBuilder pageRequest = new StringBuilder();

            pageRequest.append(pageNumber + 1);
            pageRequest.append("|");
            pageRequest.append(this.rowCount + this.resultsSoFar);

            pageRequest.append("|");
            pageRequest.append(this.startTimeFrom);

            pageRequest.append("|");
            pageRequest.append(this.startTimeTo);

            pageRequest.append("|");
            pageRequest.append(this.endTimeFrom);

            pageRequest.append("|");
            pageRequest.append(this.endTimeTo);

            context.setOutput("rows@next", pageRequest.toString());
          }
        }

        row.setCaching(true);
        context.pushOutput();
      }
    }
  }

  @Override
  public void execute(CallContext context) throws DriverException {
    String errorRepeatPath = context.getInput("errorrepeatelement");
    this.onlyLongMessage = StringUtils.toBoolean(context.getInput("onlyLongMessage"), false);
    boolean useOAuth =
      StringUtils.toBoolean(context.getInput("UseOAuth"), false);

    this.httpRequest = new HttpRequest(context.getConnection(),
      ApiHelper.getRequestOptions(context));
    this.requestSender = new RequestSender(this.httpRequest);
    this.requestSender.addListener(this);
    this.callName = context.getInput("callname");

    // Integer.parseInt throws NumberFormatException if the limit or resultsSoFar input is not
    // numeric.
    if (!StringUtils.isNullOrEmpty(context.getInput("limit"))) {
      this.rowLimit = Integer.parseInt(context.getInput("limit"));
    }

    if (!StringUtils.isNullOrEmpty(context.getInput("resultsSoFar"))) {
      this.resultsSoFar = Integer.parseInt(context.getInput("resultsSoFar"));
    }

    if (!StringUtils.isNullOrEmpty(context.getInput("StartTimeFrom"))) {
      this.startTimeFrom = context.getInput("StartTimeFrom");
    }

    if (!StringUtils.isNullOrEmpty(context.getInput("StartTimeTo"))) {
      this.startTimeTo = context.getInput("StartTimeTo");
    }

    if (!StringUtils.isNullOrEmpty(context.getInput("EndTimeFrom"))) {
      this.endTimeFrom = context.getInput("EndTimeFrom");
    }

    if (!StringUtils.isNullOrEmpty(context.getInput("EndTimeTo"))) {
      this.endTimeTo = context.getInput("EndTimeTo");
    }

    // The MerchandisingApiUrl base gets the client-id and operation-name headers; every other base
    // gets the compatibility level, call name and site id.
    if (context.getInput("BaseUrlType").equals("MerchandisingApiUrl")) {
      this.httpRequest.setHeader("EBAY-SOA-CONSUMER-ID",
        context.getInput("oauthclientid"));
      this.httpRequest.setHeader("X-EBAY-SOA-OPERATION-NAME", this.callName);
    } else {
      this.httpRequest.setHeader("X-EBAY-API-COMPATIBILITY-LEVEL",
        context.getInput("compatibilityLevel"));
      this.httpRequest.setHeader("X-EBAY-API-CALL-NAME", this.callName);
      this.httpRequest.setHeader("X-EBAY-API-SITEID", context.getInput("siteId"));
    }
    // With OAuth on, the access token is added in its own header on top of either header set.
    if (useOAuth) {
      this.httpRequest.setHeader("X-EBAY-API-IAF-TOKEN",
        ApiUtils.requireAccessToken(context.getInputs(), true));
    }

    this.requestSender.setPostData(context.getInput("postdata"));
    this.httpRequest.setBuffered(true);
    this.httpRequest.setContentType("text/xml");

    // The parser must exist before sending, because onHeader and onChunk call it as the response
    // arrives.
    configureRepeatMap(context);
    try
    {
      // Update-helper calls send through XmlWriter and push its result as the response output.
      if (StringUtils.toBoolean(context.getInput("isUpdateHelperCall"), false)) {
        XmlWriter xmlWriter = new XmlWriter();

        context.setOutput("response", xmlWriter.send(this.requestSender));

        context.pushOutput();
      } else {
        this.requestSender.send("POST");
      }
    } finally {
      this.requestSender.close();
    }
    String httpResponse = this.responseBuffer.asString();

    // Only the chunks kept by onChunk are searched; the buffer stops taking chunks once its length
    // reaches 1024.
    if (StringUtils.contains(httpResponse, "<Ack>Failure</Ack>",
      true)) {
      if (StringUtils.contains(httpResponse, "This item cannot be accessed", true))
      {
        throw ErrorFactory.itemAccessError(httpResponse);
      }

      // The error parser replaces the incremental one and uses an empty column map with the error
      // repeat path, so each repeated error element reaches onRowFetched as a row while inError is
      // set.
      this.inError = true;
      this.errorBuffer = new StringBuilder();
      this.xmlParser = new XmlParser(context);

      this.xmlParser.configure(new Hashtable(), errorRepeatPath, true);

      this.xmlParser.setListener(this);
      this.xmlParser.parse(httpResponse);
      this.xmlParser.finish();

      throw ErrorFactory.create(
        new StringBuilder().append("Error : ")
        .append(this.errorBuffer.toString()).toString());
    }

    // A chunk parse failure takes effect only here, after the failure check has run.
    if (this.pendingError != null) {
      throw this.pendingError;
    }

    this.xmlParser.finish();
  }

  private void configureRepeatMap(CallContext context)
    throws DriverException {
    String baseXPath = context.getInput("elementMap");
    String repeatUnitXPath = context.getInput("repeatelementxpath");

    this.xmlParser = new XmlParser(context);
    this.xmlParser.setListener(this);
    this.xmlParser.setIncremental(true);

    this.xmlParser.setCollapseRepeats(true);
    Hashtable columnMap = new Hashtable();
    Hashtable aggregateTable = new Hashtable();

    // aggregatexpaths and aggregatenames are parallel lists; the path count drives the loop, which
    // pairs the i-th path with the i-th name.
    for (int i = 0; i < context.getInputCount("aggregatexpaths"); i++) {
      aggregateTable.put(context.getInputAt("aggregatexpaths", i), context
        .getInputAt("aggregatenames", i));
    }
    this.xmlParser.setAggregates(aggregateTable);

    // Two hidden columns, appended to the element map path, carry the page number and the page
    // total that onRowFetched reads for pagination.
    columnMap.put(new StringBuilder().append(baseXPath)
      .append("PaginationResult/TotalNumberOfPages").toString(),
      "__PaginationResult_TotalNumberOfPages__");

    columnMap.put(new StringBuilder().append(baseXPath).append("PageNumber")
      .toString(), "__PageNumber__");

    String tableName = context.getInput("tablename");

    // The table name chooses a detail path under the base path for transaction, payment, refund
    // and linked-item tables; ItemCompatibilityList instead maps the compatibility Name and Value
    // lists to two repeat columns.
    if (StringUtils.contains(new String[] { "TransactionPayments", "Transactions", "TransactionShipping" }, tableName, true))
    {
      this.xmlParser
        .setDetailPath(new StringBuilder().append(baseXPath).append("OrderArray/Order/TransactionArray/Transaction")
        .toString());
    }
    else if (StringUtils.equalsIgnoreCase(tableName, "OrderPayments")) {
      this.xmlParser
        .setDetailPath(new StringBuilder()
        .append(baseXPath)
        .append("OrderArray/Order/MonetaryDetails/Payments/Payment/")
        .toString());
    } else if (StringUtils.equalsIgnoreCase("TransactionRefunds", tableName)) {
      this.xmlParser
        .setDetailPath(new StringBuilder()
        .append(baseXPath)
        .append("OrderArray/Order/TransactionArray/Transaction/MonetaryDetails/Refunds/Refund/")
        .toString());
    } else if (StringUtils.equalsIgnoreCase("TransactionLinkedItems", tableName)) {
      this.xmlParser
        .setDetailPath(new StringBuilder().append(baseXPath).append("/LinkedLineItemArray/LinkedLineItem/Item/ItemSpecifics")
        .toString());
    }
    else if (StringUtils.equalsIgnoreCase(tableName, "ItemCompatibilityList")) {
      Hashtable repeatColumns = new Hashtable();

      repeatColumns
        .put(
        new StringBuilder()
        .append(baseXPath)
        .append("Item/ItemCompatibilityList/Compatibility/NameValueList/Name")
        .toString(),
        "CompatibilityAttributes");
      repeatColumns
        .put(
        new StringBuilder()
        .append(baseXPath)
        .append("Item/ItemCompatibilityList/Compatibility/NameValueList/Value")
        .toString(),
        "PossibleCompatibilities");
      this.xmlParser.setRepeatColumns(repeatColumns);
    }

    this.xmlParser.configure(columnMap, repeatUnitXPath, true);
  }

  @Override
  public String getDescription() {
    return null;
  }

  @Override
  public void processRow(ResultItem row) throws DriverException {
  }

  @Override
  public void onConnected(int statusCode, String description) {
  }

  @Override
  public void onConnectionStatus(String event, int statusCode, String description) {
  }

  @Override
  public void onDisconnected(int statusCode, String description) {
  }

  @Override
  public void onEndTransfer(int direction) {
  }

  @Override
  public void onError(int errorCode, String description) {
  }

  @Override
  public void onHeader(String name, String value) {
    // Only the Content-Type header is used; its value is given to the current parser.
    if (StringUtils.equalsIgnoreCase(name, "Content-Type"))
      this.xmlParser.setContentType(value);
  }

  @Override
  public void onLog(int level, String message, String type) {
  }

  @Override
  public void onRedirect(String location, boolean[] accept) {
  }

  @Override
  public void onSetCookie(String name, String value, String expires, String domain, String path, boolean secure) {
  }

  @Override
  public void onServerCertificate(byte[] certificate, String subject, String issuer, String status, boolean[] accept) {
  }

  @Override
  public void onSecureStatus(String message) {
  }

  @Override
  public void onStartTransfer(int direction) {
  }

  @Override
  public void onStatus(String version, int statusCode, String description) {
  }

  @Override
  public void onChunk(int channel, long messageId, int size, byte[] data) {
    // Only channel 1 data is buffered and parsed; chunks on any other channel are ignored.
    if (channel == 1)
      try {
        this.chunkBuffer.load(data);
        if (this.responseBuffer.length() < 1024) {
          this.responseBuffer.append(this.chunkBuffer);
        }

        this.xmlParser.parse(this.chunkBuffer.asString());
      } catch (DriverException e) {
        this.pendingError = e;
      }
  }
}
