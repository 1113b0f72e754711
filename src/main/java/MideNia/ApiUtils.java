package MideNia;

import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * Shared helpers for the eBay REST APIs: request setup, error paths, URLs and
 * column option handling.
 */
public class ApiUtils {
  /**
   * Applies the OAuth bearer token to the request.
   *
   * @param config the connection context
   * @param http   the request being built
   * @throws DriverException if no access token is configured
   */
  public static void createRequestAuth(ConnectionConfig config, HttpRequest http)
      throws DriverException {
    String accessToken = config.getProperty("OAuthAccessToken");
    if (!StringUtils.isNullOrEmpty(accessToken)) {
      // The auth type is set to NONE and the Bearer header value is given directly as the auth
      // value.
      http.setAuthType("NONE");
      http.setAuthValue("Bearer " + accessToken);
    }
    else {
      // A blank or missing token fails here, before any request is sent.
      throw ErrorFactory.create("You must provide the OAuth access token. Refer to the help documentation to obtain the access token.");
    }
  }

  /**
   * Creates an API request configured with the OAuth settings and the default error paths.
   *
   * @param config the connection context
   * @param url    the request url
   * @return the configured HttpRequest
   * @throws DriverException if no access token is configured
   */
  public static HttpRequest createRequest(ConnectionConfig config, String url)
      throws DriverException {
    HttpRequest http = ApiHelper.create(config);
    // The error paths go in through setHeaders, so they must be set before the auth value and path
    // are applied.
    http.setHeaders(defaultErrorPaths());
    createRequestAuth(config, http);
    http.setPath(url);
    return http;
  }

  /**
   * Builds the error paths used by these APIs.
   */
  public static Hashtable<String, String[]> defaultErrorPaths() {
    Hashtable<String, String[]> headers;

    headers = new Hashtable<String, String[]>();
    // Each error in the JSON errors array contributes its message, long message and parameter
    // names and values to the reported error text.
    headers.put("errormessagepath", new String[] {"/json/errors/[]/message", "/json/errors/[]/longMessage",
        "/json/errors/[]/parameters/[]/name", "/json/errors/[]/parameters/[]/value"});
    headers.put("errorcodepath", new String[] {"/json/errors/[]/errorId", });
    return headers;
  }

  /**
   * Builds the base URL for the given API type.
   * 
   * @param config  the connection context
   * @param apiType the API type
   * @return the URL
   * @throws DriverException
   */
  public static String buildUrl(ConnectionConfig config, String apiType)
      throws DriverException {
    boolean useSandbox;
    String baseUrl;

    useSandbox = StringUtils.parseBoolean(config.getProperty("UseSandbox"), false);
    // UseSandbox defaults to false, so only an explicit true value switches to the sandbox host.
    baseUrl = StringUtils.coalesce(config.getProperty("RestBaseUrl"), "https://" + (useSandbox ? "api.sandbox.ebay.com/" : "api.ebay.com/"));
    // An unknown API type adds an empty path, leaving only the base host URL.
    return baseUrl + apiPathFor(apiType);
  }

  /**
   * Returns the eBay API path (the part after the host) for the given API type.
   *
   * @param apiType an {@code AccountApiUrl}, {@code FeedApiUrl}, {@code TaxonomyApiUrl}, or {@code MetadataApiUrl} key
   * @return the API path, or an empty string when the type is unknown
   */
  public static String apiPathFor(String apiType) {
    // Matching ignores case, so "feedapiurl" selects the same path as "FeedApiUrl".
    if (StringUtils.equalsIgnoreCase(apiType, "AccountApiUrl"))
      return "sell/account/v1/";
    if (StringUtils.equalsIgnoreCase(apiType, "FeedApiUrl"))
      return "sell/feed/v1/";
    if (StringUtils.equalsIgnoreCase(apiType, "TaxonomyApiUrl"))
      return "commerce/taxonomy/v1/";
    if (StringUtils.equalsIgnoreCase(apiType, "MetadataApiUrl"))
      return "sell/metadata/v1/";
    return "";
  }

  /**
   * Returns the value of a query parameter in a url, or {@code null} when it isn't present
   * or the url cannot be parsed.
   *
   * @param url  the URL to inspect
   * @param name the query parameter name
   * @return the parameter value, or null
   * @throws DriverException
   */
  public static String findQueryParam(String url, String name)
      throws DriverException {
    // A URL with no '?' cannot carry query parameters, so parsing is skipped.
    if (StringUtils.isNullOrEmpty(url) || url.indexOf('?') < 0)
      return null;

    ArrayList<QueryParam> params;
    try {
      UrlParser parser = new UrlParser(url);
      params = parser.parse();
    }
    catch (URISyntaxException uriE) {
      // A malformed URL is treated as if the parameter were absent, not as an error.
      return null;
    }
    for (QueryParam param : params) {
      // The first parameter whose name matches, ignoring case, wins; later duplicates are ignored.
      if (StringUtils.equalsIgnoreCase(param.key, name))
        return param.value;
    }
    return null;
  }

  /**
   * Returns the OAuth access token of a connection, throwing when it is required but missing.
   *
   * @param entry    the result item holding the connection settings
   * @param required true when a missing token should throw
   * @return the access token, possibly blank when not required
   * @throws DriverException if the token is missing and required
   */
  public static String requireAccessToken(ResultItem entry, boolean required)
      throws DriverException {
    String token;

    token = entry.getValue("accesstoken");
    // A blank token passes through unchanged when it is not required.
    if (StringUtils.isNullOrEmpty(token) && required) {
      // The message differs by application type: only the non-app case suggests InitiateOAuth as
      // an alternative.
      if (StringUtils.toBoolean(entry.getValue("IsCDataApp"), false) || !StringUtils.isNullOrEmpty(entry.getValue("CDataApp")))
        throw ErrorFactory.create("OAuthAccessToken must not have an empty value. Please specify the OAuthAccessToken.");
      else
        throw ErrorFactory.create("OAuthAccessToken must not have an empty value. Please either specify the OAuthAccessToken or set InitiateOAuth to 'GETANDREFRESH' to let the driver get a valid token from the server.");
    }
    return token;
  }

  /**
   * Splits a list of comma separated paths, removing trailing slashes from each.
   *
   * @param paths the comma separated list of paths
   * @return the paths, with trailing slashes removed
   */
  public static ArrayList<String> splitPaths(String paths) {
    String[] parts;
    String path;
    ArrayList<String> result;

    result = new ArrayList<String>();
    if (StringUtils.isNullOrEmpty(paths))
      return result;

    // cleanup the paths
    parts = StringUtils.split(paths, true, ",", true);
    for (String part : parts) {
      path = part;
      // Every trailing slash is removed, so "a//" becomes "a", and a part made only of slashes is
      // dropped.
      while (StringUtils.endsWith(path, "/", true)) {
        path = path.substring(0, path.length() - 1);
      }
      if (!StringUtils.isNullOrEmpty(path))
        result.add(path);
    }
    return result;
  }

  /**
   * Adds a path to the collector, expanding it when it is not absolute. Absolute paths are added directly. Relative paths are
   * expanded for all of the root paths.
   *
   * @param collector the paths collector
   * @param paths     the root paths
   * @param path      the input path to expand
   * @param value     the target for the path
   */
  public static void putPath(Hashtable collector, ArrayList<String> paths, String path, String value) {
    // Relative paths are only expanded against the roots; with an empty root list, a relative path
    // adds nothing.
    if (StringUtils.startsWith(path, "/", true)) // absolute path
      collector.put(path, value);
    else { // relative path, expand based on the root paths
      for (String xpath : paths) {
        collector.put(xpath + "/" + path, value);
      }
    }
  }

  /**
   * Combines the root paths with the paths of a filter: root paths and absolute filter paths pass through unchanged while
   * relative filter paths are expanded against each root.
   *
   * @param apiRootPaths    the root paths
   * @param apiFilterPaths  the filter paths
   * @return the combined filter paths
   */
  public static ArrayList<String> combinePaths(String apiRootPaths, String apiFilterPaths) {
    ArrayList<String> apiRoot;
    ArrayList<String> apiFilter;

    apiRoot = splitPaths(apiRootPaths);
    apiFilter = new ArrayList<String>();
    // Root paths always come first in the result, in front of any filter paths.
    apiFilter.addAll(apiRoot);
    for (String path : splitPaths(apiFilterPaths)) {
      if (StringUtils.startsWith(path, "/", true))
        apiFilter.add(path);
      else {
        for (String root : apiRoot) {
          // For example, roots "/a" and "/b" with the filter "c" produce "/a/c" and "/b/c".
          apiFilter.add(root + "/" + path);
        }
      }
    }
    return apiFilter;
  }

  /**
   * Scans the columns of a model and collects the json paths, split into the plain paths and the aggregate paths.
   *
   * @param model     the column model to scan
   * @param rootPaths the root paths to expand relative paths against
   * @param jsonPaths the collector for the json paths
   * @param aggregate the collector for the aggregate paths
   * @throws DriverException
   */
  public static void collectAggregates(ApiDocument model, ArrayList<String> rootPaths,
                                       Hashtable jsonPaths, Hashtable aggregate)
      throws DriverException {
    String selectedPath;
    String pathValue;

    for (ColumnDef cd : model.getColumns()) {
      // get the aggregate path from column options
      selectedPath = cd.getAttribute("other:aggregate");
      // get the other:xpath
      pathValue = cd.getAttribute("other:xpath");
      // When a column has both options, the aggregate path takes precedence and its xpath is
      // ignored.
      if (!StringUtils.isNullOrEmpty(selectedPath))
        putPath(aggregate, rootPaths, selectedPath, cd.getName());
      else if (!StringUtils.isNullOrEmpty(pathValue))
        putPath(jsonPaths, rootPaths, pathValue, cd.getName());
    }
  }

  /**
   * Collects extract-url-param mappings from a column model.
   */
  public static ArrayList extractUrlParams(ApiDocument model)
      throws DriverException {
    ArrayList container;
    String paramValue;

    container = new ArrayList();
    for (ColumnDef column : model.getColumns()) {
      paramValue = column.getAttribute("other:extracturlparam");
      if (!StringUtils.isNullOrEmpty(paramValue))
        container.add(new String[] {column.getName(), paramValue});
    }
    return container;
  }

  /**
   * Returns true when at least one column is marked for delimited push.
   */
  public static boolean hasDelimitedPush(ApiDocument model)
      throws DriverException {
    for (ColumnDef column : model.getColumns()) {
      if (StringUtils.parseBoolean(column.getAttribute("other:pushAsDelimited"), false))
        return true;
    }
    return false;
  }

  /**
   * Checks if all keys are set
   *
   * @return true: all keys been set, otherwise, false
   */
  public static boolean containsAllKeys(Hashtable map, String[] keys) {
    for (String key : keys) {
      // The keys are normalized before lookup, so the map must hold normalized keys.
      if (!map.containsKey(StringUtils.toLowerCase(key)))
        return false;
    }
    return true;
  }

  /**
   * Copies every table entry into the item; both the keys and the values must be Strings.
   */
  public static void setAll(ResultItem item, Hashtable table)
      throws DriverException {
    String key;

    for (Enumeration e = table.keys(); e.hasMoreElements();) {
      key = (String) e.nextElement();
      item.setValue(key, (String) table.get(key));

    }
  }

  /**
   * Replaces each column value with the named query parameter taken from the URL it holds.
   *
   * @param row             the row to modify
   * @param extractUrlParam the map of column to param for extraction
   * @throws DriverException
   */
  public static void applyTransforms(ResultItem row, ArrayList extractUrlParam)
      throws DriverException {
    Object[] paramInfo;
    String columnValue;
    String paramValue;

    for (Object element : extractUrlParam) {
      paramInfo = (Object[]) element;
      columnValue = row.getValue((String) paramInfo[0]);
      if (StringUtils.isNullOrEmpty(columnValue))
        continue;
      else {
        paramValue = findQueryParam(columnValue, (String) paramInfo[1]);
        // The column keeps its URL when the parameter is missing or the URL cannot be parsed.
        if (paramValue != null)
          row.setValue((String) paramInfo[0], paramValue);
      }
    }
  }

  /**
   * Returns the defaultValue option of each column, for those columns that define one.
   */
  public static Hashtable defaultValues(ApiDocument model)
      throws DriverException {
    Hashtable container;
    String defaultValue;

    container = new Hashtable();
    for (ColumnDef column : model.getColumns()) {
      defaultValue = column.getAttribute("other:defaultValue");
      if (!StringUtils.isNullOrEmpty(defaultValue))
        container.put(column.getName(), defaultValue);
    }
    return container;
  }

  /**
   * Sets each default value, but only into the columns that have no value yet.
   */
  public static void setDefaults(ResultItem row, Hashtable defaultValues)
      throws DriverException {
    String columnName;

    for (Enumeration en = defaultValues.keys(); en.hasMoreElements();) {
      columnName = (String) en.nextElement();
      // A blank value counts as unset, so a default also replaces an empty string.
      if (StringUtils.isNullOrEmpty(row.getValue(columnName)))
        row.setValue(columnName, (String) defaultValues.get(columnName));
    }
  }

  /**
   * Resolves the maxDepth option, which is an integer or the CategoryTreeMaxDepth property.
   *
   * @param config  the connection used to resolve the property
   * @param source  the option source
   * @return the maximum category tree depth
   */
  public static int maxDepth(ConnectionConfig config, OptionSource source)
      throws DriverException {
    String optionValue;
    String configValue;

    optionValue = source.getOption("other:maxDepth");
    // A missing option, or any value other than an integer or CategoryTreeMaxDepth, gives a depth
    // of 1.
    if (StringUtils.isNullOrEmpty(optionValue))
      return 1;
    else if (StringUtils.isInteger(optionValue))
      return StringUtils.toInt(optionValue, 1);
    else if (StringUtils.equalsIgnoreCase(optionValue, "CategoryTreeMaxDepth")) {
      configValue = config.getProperty(optionValue);
      if (StringUtils.isNullOrEmpty(configValue))
        configValue = ConnectionConfig.defaultFor(optionValue);
      return StringUtils.toInt(configValue, 1);
    }
    else
      return 1;
  }
}
