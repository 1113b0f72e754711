/*
 * Produces an OpenAPI 3.0.1 JSON description of OData-style actions and tables. buildDocument
 * writes the header, the info title and the servers entry, and opens the shared paths and schemas
 * builders. Because it opens those builders, it comes before addActionOperation and
 * addTableOperations, which each append schemas and path entries into them. Table paths cover the
 * collection and its $count endpoint and, for keyed tables outside ewschema mode, a single-entity
 * path and a property-value path. The odataVersion value set in buildDocument switches response
 * bodies between a d wrapper for versions up to 2.0 and a value array for later versions.
 */
package MideNia;

import java.util.Vector;

public class OpenApiGenerator extends BaseSchemaGenerator {
  /**
   * Prefix for every $ref; schemas are registered under toSchemaName keys, so the references
   * resolve against the same components section.
   */
  private static String schemaRefPrefix = "#/components/schemas/";
  /**
   * Default error response shared by JSON operations, pointing at the CDataError schema.
   */
  private static String errorResponseJson = "{\"description\":\"Unexpected error\",\"content\":{\"application/json\":{\"schema\":{\"$ref\":\"" + schemaRefPrefix + "CDataError\"}}}}";
  /**
   * Same error response for operations whose success body is plain text, such as the $count and
   * $value endpoints.
   */
  private static String errorResponseTextJson = "{\"description\":\"Unexpected error\",\"content\":{\"text/plain; charset=utf-8\":{\"schema\":{\"$ref\":\"" + schemaRefPrefix + "CDataError\"}}}}";

  @Override
  public void buildDocument(RequestContext rc) throws DriverException {
    // awsMode is set on each call from the service name, compared case-insensitively.
    awsMode = StringUtils.equalsIgnoreCase("aws", rc.serviceName);
    if (rc.getProperties("_httpheaders") != null) {
      rc.getProperties("_httpheaders").set("Content-Type", "application/json;charset=utf-8");
    }

    // The version changes only when the setting is present; an unparsable value falls back to 4.0.
    if (!StringUtils.isNullOrEmpty(rc.getSettings().getValue("odata:defaultversion", true))) {
      odataVersion = StringUtils.toDouble(rc.getSettings().getValue("odata:defaultversion", true), 4.0);
    }
    String title = "OpenAPI";
    // Any failure in the title lookup is swallowed, so the document is still built with the plain
    // title "OpenAPI". For example, an info:title of "Sales" gives "Sales OpenAPI".
    try {
      // get title
      ResultItem[] infoRecords = new ResponseWrapper(rc).query("rsbGetInfo?name=api.rsc", null);
      if (infoRecords != null && infoRecords.length > 0 && !StringUtils.isNullOrEmpty(infoRecords[0].getValue("info:title"))) {
        title = infoRecords[0].getValue("info:title") + " " + title;
      }
    }
    catch (Exception ex) {
      // just ignore
    }
    document.startObject().put("openapi", "3.0.1");
    JsonBuilder sb = new JsonBuilder();
    sb.startObject();
    sb.put("title", title);
    sb.put("version", "1.0.0");
    sb.endObject();
    // The info object is built separately and inserted raw as one value under "info".
    document.putValue("info", sb.toString(), false);
    //we need to populate servers
    HttpContext request = RequestHolder.current();
    // A servers entry is written only when a current HTTP request exists; the odata:link setting,
    // when set, overrides the derived URL.
    if (request != null) {
      ServerRequest serverRequest = request.getRequest();
      if (serverRequest != null) {
        String url = rc.getSettings().getValue("odata:link");
        if (StringUtils.isNullOrEmpty(url)) {
          String path = serverRequest.getPath();
          // The path is lowercased only to find the last "$oas", so the match ignores case, while
          // the cut is made on the original path. An index of 0 leaves the path unchanged.
          int oasIndex = StringUtils.toLowerCase(path).lastIndexOf("$oas");
          if (oasIndex > 0) {
            path = path.substring(0, oasIndex);
          }
          while (path.endsWith("/")) {
            path = path.substring(0, path.length() - 1);
          }
          String protocol = StringUtils.equalsIgnoreCase(serverRequest.getServerVariable("https"), "ON") ? "https" : "http";
          url = protocol + "://" + serverRequest.getHeader("host") + path;
        }
        document.property("servers").startArray().startObject().put("url", url).endObject().endArray();
      }
    }
    // The paths and schemas objects are opened here and left open; later add calls write their
    // entries into them.
    paths.startObject();
    schemas.startObject();
    // add additional schemas
    addAdditionalSchemas(schemas);
  }

  @Override
  protected void addActionOperation(RequestInput ri) throws DriverException {
    // Each parameter's attributes are read at the same index i as its name in odata:pname.
    Vector pNames = ri.getValues("odata:pname", false);
    String action = ri.getValue("odata:action");
    JsonBuilder operation = new JsonBuilder();
    operation.startObject().property("post").startObject();
    operation.put("summary", ri.getValue("odata:description"));
    operation.put("description", ri.getValue("odata:description"));
    operation.property("tags").startArray().addValue(action).endArray();
    // parameters
    JsonBuilder inputs = null;
    // The inputs, requiredNames and outputs builders hold bare fragments with no enclosing
    // brackets; they are spliced into brackets opened elsewhere with appendRaw.
    JsonBuilder requiredNames = null, outputs = null;
    if (pNames != null && pNames.size() > 0) {
      for (int i = 0; i < pNames.size(); i++) {
        String pname = (String) pNames.get(i);
        boolean required = StringUtils.toBoolean(getIndexedValue(ri, "odata:prequired", i), false);
        String description = getIndexedValue(ri, "odata:pdescription", i);
        String pmode = getIndexedValue(ri, "odata:pmode", i);
        String pdefault = getIndexedValue(ri, "odata:pdefault", i);
        // Parameters whose mode is neither input nor output are skipped. Every parameter is typed
        // as string.
        if (StringUtils.equalsIgnoreCase(pmode, "input")) {
          if (inputs == null) {
            inputs = new JsonBuilder();
          }
          inputs.property(pname).startObject();
          inputs.put("type", "string");
          inputs.put("description", description);
          if (required) {
            if (requiredNames == null) {
              requiredNames = new JsonBuilder();
            }
            requiredNames.addValue(pname);
          }
          if (!StringUtils.isNullOrEmpty(pdefault)) {
            inputs.put("default", pdefault);
          }
          inputs.endObject();
        }
        else if (StringUtils.equalsIgnoreCase(pmode, "output")) {
          if (outputs == null) {
            outputs = new JsonBuilder();
          }
          outputs.property(pname).startObject();
          outputs.put("type", "string");
          outputs.put("description", description).endObject();
        }
      }
    }
    // For example, action "Send" gives schemas named from "Send_input" and "Send_output", each
    // passed through toSchemaName.
    String inputName = toSchemaName(action + "_input"), outputName = toSchemaName(action + "_output");
    if (inputs != null) {
      // A request body is written only when at least one input exists; it references the input
      // schema instead of listing the properties inline.
      operation.property("requestBody").startObject().property("content").startObject().property("application/json").startObject();
      operation.property("schema").startObject();
      operation.put("$ref", schemaRefPrefix + inputName);
      operation.endObject().endObject().endObject();
      // The body is marked required when any input parameter is required.
      if (requiredNames != null) {
        operation.putValue("required", "true", false);
      }
      operation.endObject();
      schemas.property(inputName).startObject();
      schemas.put("type", "object");
      if (requiredNames != null) {
        // The required list is built without brackets, so it is wrapped in an array here.
        schemas.property("required").startArray().appendRaw(requiredNames.toString()).endArray();
      }
      schemas.property("properties").startObject().appendRaw(inputs.toString()).endObject();
      schemas.endObject();
    }
    operation.property("responses").startObject().property("200").startObject();
    operation.put("description", "The action result");
    // With outputs, the 200 response references an output schema that is an array of objects
    // holding the output properties; with none, the response has only a description.
    if (outputs != null) {
      operation.property("content").startObject().property("application/json").startObject().property("schema").startObject();
      operation.put("$ref", schemaRefPrefix + outputName);
      operation.endObject().endObject().endObject();
      schemas.property(outputName).startObject();
      schemas.put("type", "array").property("items").startObject().put("type", "object").property("properties").startObject();
      schemas.appendRaw(outputs.toString()).endObject().endObject().endObject();
    }
    // Closes the 200 object, adds the default error response beside it, then closes responses.
    operation.endObject().putValue(defaultResponseKey(), errorResponseJson, false).endObject();
    appendExtensions(operation);
    operation.endObject().endObject();
    // Each action is exposed only as a POST on "/" plus the action name.
    paths.putValue("/" + action, operation.toString(), false);
  }

  @Override
  protected void addTableOperations(RequestInput ri, boolean ewschema) throws DriverException {
    Vector cNames = ri.getValues("odata:cname", false);
    String tableName = ri.getValue("odata:table");
    String[] methods = StringUtils.split(ri.getValue("odata:methods"), true, ",", true);
    // Nothing is written when there are no columns, no methods or no table name.
    if (cNames == null || cNames.size() <= 0 || methods == null || methods.length <= 0 || tableName == null) {
      return;
    }

    Vector keyNames = new Vector(), keyTypes = new Vector();

    JsonBuilder schemaDef = new JsonBuilder(), required = null;
    schemaDef.startObject().put("type", "object");
    schemaDef.property("properties").startObject();
    // Two-slot buffer that mapDataType fills with the type and format; it is reused for every
    // column and again for the key parameters below.
    String[] typeAndFormat = new String[2];
    for (int i = 0; i < cNames.size(); i++) {
      String cname = (String) cNames.get(i);
      cname = HtmlUtils.escapeName(cname);
      boolean iskey = StringUtils.toBoolean(getIndexedValue(ri, "odata:iskey", i), false);
      // Nullability defaults to true, so a column is required only when it is flagged as a key or
      // explicitly non-nullable.
      boolean isnullable = StringUtils.toBoolean(getIndexedValue(ri, "odata:isnullable", i), true);
      String cdatatype = getIndexedValue(ri, "odata:cdatatype", i);
      // A missing or unparsable size gives -1, which suppresses maxLength.
      int csize = StringUtils.toInt(getIndexedValue(ri, "odata:csize", i), -1);
      String ocdescription = getIndexedValue(ri, "odata:cdescription", i);
      //columns
      schemaDef.property(cname).startObject();
      schemaDef.put("description", ocdescription);
      mapDataType(cdatatype, typeAndFormat);
      schemaDef.put("type", typeAndFormat[0]);
      if (typeAndFormat[1] != null) {
        schemaDef.put("format", typeAndFormat[1]);
      }
      if (csize > -1) {
        schemaDef.putValue("maxLength", StringUtils.intToString(csize), false);
      }
      if (!isnullable || iskey) {
        //required
        if (required == null) {
          required = new JsonBuilder();
          required.startArray();
        }
        required.addValue(cname);
      }
      schemaDef.endObject();
      // Key names and their source data types are kept in parallel vectors for the keyed path
      // parameters built later.
      if (iskey) {
        keyNames.add(cname);
        keyTypes.add(cdatatype);
      }
    }
    schemaDef.endObject();
    if (required != null) {
      required.endArray();
      // The required array is added after the properties object closes, as a sibling inside the
      // schema object.
      schemaDef.property("required").appendRaw(required.toString());
    }
    schemaDef.endObject();
    schemas.putValue(toSchemaName(tableName), schemaDef.toString(), false);

    JsonBuilder operation = new JsonBuilder();
    operation.startObject(); //operations

    // The collection path gathers one operation object per recognized method; unrecognized methods
    // are ignored, and delete and put appear here only in ewschema mode.
    for (int i = 0; i < methods.length; i++) {
      if (StringUtils.equalsIgnoreCase(methods[i], "get")) {
        operation.property("get").startObject();
        operation.put("summary", "Return " + tableName);
        operation.put("description", "Returns records from the " + tableName +
                    " entity that match the specified query parameters.  All records will be returned when no parameters are specified.");
        operation.property("tags").startArray().addValue(tableName).endArray();
        operation.put("operationId", "getAll" + tableName);
        //parameters
        operation.property("parameters").startArray();
        //$select
        operation.startObject().put("name", "$select").put("in", "query").property("schema").startObject().put("type", "string").endObject();
        operation.put("description", "A comma-separated list of properties to include in the results. When this field is left empty, all properties will be returned.").endObject();
        //$orderby
        operation.startObject().put("name", "$orderby").put("in", "query").property("schema").startObject().put("type", "string").endObject();
        operation.put("description",
                    "Order the results by this property in ascending or descending order.  Example for ascending: 'Name ASC' Example for descending: 'Name DESC'").
            endObject();
        //$top
        operation.startObject().put("name", "$top").put("in", "query").property("schema").startObject().put("type", "integer").endObject();
        operation.put("description", "The number of results to return.").endObject();
        //$skip
        operation.startObject().put("name", "$skip").put("in", "query").property("schema").startObject().put("type", "integer").endObject();
        operation.put("description", "This is the offset of results to skip when returning results.").endObject();

        //$count
        operation.startObject().put("name", "$count").put("in", "query").property("schema").startObject().put("type", "boolean").endObject();
        operation.put("description", "When set, the results will return a count of results and not the actual results.").endObject();

        //filter
        operation.startObject().put("name", "$filter").put("in", "query").property("schema").startObject().put("type", "string").endObject();
        operation.put("description",
                    "Use this to filter the results by specific property values. For example, you can use the following filter to retrieve records with the name 'John': $filter=Name eq 'John'").endObject();
        operation.endArray(); //parameters
        //responses
        operation.property("responses").startObject();
        operation.property("200").startObject();
        operation.put("description", tableName + " response");
        operation.property("content").startObject().property("application/json").startObject().property("schema").startObject();
        operation.put("type", "object").property("properties").startObject();
        // For OData 2.0 and earlier the array sits under d.results; for later versions it sits
        // under value.
        if (odataVersion <= 2.0) {
          operation.property("d").startObject().put("type", "object").property("properties").startObject().property("results");
        }
        else {
          operation.property("value");
        }
        operation.startObject().put("type", "array").property("items").startObject();
        operation.put("$ref", schemaRefPrefix + toSchemaName(tableName));
        operation.endObject().endObject();
        // Closes the two extra objects opened for the d wrapper so the closing calls below line up
        // for both shapes.
        if (odataVersion <= 2.0) {
          operation.endObject().endObject(); //d
        }
        operation.endObject().endObject().endObject().endObject().endObject();

        operation.putValue(defaultResponseKey(), errorResponseJson, false);
        operation.endObject();
        appendExtensions(operation);
        operation.endObject();
      }
      else if (StringUtils.equalsIgnoreCase(methods[i], "post")) {
        operation.property("post").startObject();
        operation.put("summary", "Create " + tableName);
        operation.put("description", "Creates a new " + tableName + " object with the specified parameters.");
        operation.property("tags").startArray().addValue(tableName).endArray();
        operation.put("operationId", "create" + tableName);

        operation.property("requestBody").startObject();
        operation.put("description", "The " + tableName + " entity to post");
        operation.property("content").startObject().property("application/json").startObject().property("schema").startObject().put("$ref", schemaRefPrefix + toSchemaName(tableName)).endObject().endObject().endObject();
        operation.putValue("required", "true", false).endObject();
        //responses
        operation.property("responses").startObject();
        operation.property("201").startObject();
        operation.put("description", tableName + " created");
        operation.property("content").startObject().property("application/json").startObject();
        operation.property("schema").startObject();
        // For version 2.0 and earlier the created entity is wrapped in a d property; otherwise the
        // schema is the bare reference.
        if (odataVersion <= 2.0) {
          operation.put("type", "object").property("properties").startObject().property("d").startObject();
        }
        operation.put("$ref", schemaRefPrefix + toSchemaName(tableName));
        if (odataVersion <= 2.0) {
          operation.endObject().endObject();
        }
        operation.endObject().endObject().endObject().endObject();
        operation.putValue(defaultResponseKey(), errorResponseJson, false);
        operation.endObject();
        appendExtensions(operation);
        operation.endObject();
      }
      else if (ewschema && StringUtils.equalsIgnoreCase(methods[i], "delete")) {
        operation.property("delete").startObject();
        operation.put("summary", "Delete " + tableName);
        operation.put("description", "Deletes the specified " + tableName + " object.");
        operation.property("tags").startArray().addValue(tableName).endArray();
        operation.put("operationId", "delete" + tableName);
        // Collection-level delete takes no key parameters.
        operation.property("parameters").startArray().endArray(); //empty
        operation.property("responses").startObject();
        operation.property("204").startObject().put("description", tableName + " deleted");
        operation.endObject().putValue(defaultResponseKey(), errorResponseJson, false).endObject();
        appendExtensions(operation);
        operation.endObject();
      }
      else if (ewschema && StringUtils.equalsIgnoreCase(methods[i], "put")) {
        operation.property("put").startObject();
        operation.put("summary", "Update " + tableName);
        operation.put("description", "Updates the specified " + tableName + " object.");
        operation.property("tags").startArray().addValue(tableName).endArray();
        operation.put("operationId", "update" + tableName);

        operation.property("requestBody").startObject();
        operation.put("description", "The " + tableName + " entity to update.");
        operation.putValue("required", "true", false);
        operation.property("content").startObject().property("application/json").startObject();
        operation.property("schema").startObject().put("$ref", schemaRefPrefix + toSchemaName(tableName));
        operation.endObject().endObject().endObject().endObject();

        operation.property("responses").startObject();
        operation.property("204").startObject().put("description", tableName + " updated");
        operation.property("content").startObject().endObject().endObject();

        operation.putValue(defaultResponseKey(), errorResponseJson, false);
        operation.endObject();
        appendExtensions(operation);
        operation.endObject();
      }
    }
    // All collection methods are written under one "/" plus table name path.
    operation.endObject(); //operations
    paths.putValue("/" + tableName, operation.toString(), false);

    // Each get method also yields a separate $count path that returns a plain-text int32 and
    // accepts only $filter.
    for (int i = 0; i < methods.length; i++) {
      if (StringUtils.equalsIgnoreCase(methods[i], "get")) {
        // clear resets the shared builder so that each path is serialized on its own.
        operation.clear().startObject().property("get").startObject();
        operation.put("summary", "Return count of " + tableName);
        operation.put("description", "Returns count of records from the " + tableName +
                    " entity that match the specified query parameters.  All count will be returned when no parameters are specified.");
        operation.property("tags").startArray().addValue(tableName).endArray();
        operation.put("operationId", "get" + tableName + "Count");
        //parameters
        operation.property("parameters").startArray();
        //$filter
        operation.startObject().put("name", "$filter").put("in", "query");
        operation.property("schema").startObject().put("type", "string").endObject();
        operation.put("description",
                    "Use this to filter the results by specific property values. For example, you can use the following filter to retrieve records with the name 'John': $filter=Name eq 'John'").endObject();
        operation.endArray();
        //responses
        operation.property("responses").startObject();
        operation.property("200").startObject();
        operation.put("description", "The count");
        operation.property("content").startObject().property("text/plain; charset=utf-8").startObject().property("schema").startObject();
        writeValueSchema(operation, schemaRefPrefix);
        operation.put("format", "int32").endObject().endObject().endObject();
        operation.endObject().putValue(defaultResponseKey(), errorResponseTextJson, false).endObject();
        appendExtensions(operation);
        operation.endObject().endObject();
        paths.putValue("/" + tableName + "/$count", operation.toString(), false);
      }
    }
    // Keyed entity paths are written only outside ewschema mode and only when at least one key
    // column exists.
    if (!ewschema && keyNames.size() > 0) {
      String urlprefix = "/" + tableName + "(";
      JsonBuilder params = new JsonBuilder();
      for (int i = 0; i < keyNames.size(); i++) {
        String keyName = (String) keyNames.get(i);
        params.startObject();
        params.put("name", keyName).put("in", "path").put("description", "The key " + keyName).putValue("required", "true", false);
        mapDataType((String) keyTypes.get(i), typeAndFormat);
        params.property("schema").startObject();
        params.put("type", typeAndFormat[0]);
        if (typeAndFormat[1] != null) {
          params.put("format", typeAndFormat[1]);
        }
        params.endObject().endObject();
        // Key names appear in the URL only for composite keys. One key "Id" gives "/T('{Id}')";
        // keys A and B give "/T(A='{A}',B='{B}')", and every key is quoted whatever its type.
        if (keyNames.size() > 1) {
          urlprefix += keyName + "=";
        }
        urlprefix += "'{" + keyName + "}',";
      }
      // Drops the trailing comma left by the last key before closing the parenthesis.
      urlprefix = urlprefix.substring(0, urlprefix.length() - 1);
      urlprefix += ")";
      operation.clear().startObject();
      for (int i = 0; i < methods.length; i++) {
        if (StringUtils.equalsIgnoreCase(methods[i], "get")) {
          operation.property("get").startObject();
          operation.put("summary", "Return a single " + tableName);
          operation.put("description", "Returns a single " + tableName + " object using the specified key.");
          operation.property("tags").startArray().addValue(tableName).endArray();
          operation.put("operationId", "get" + tableName);
          //parameters
          operation.property("parameters").startArray();
          // The key path parameters built above are reused for get, delete, put and the
          // property-value path.
          operation.appendRaw(params.toString());
          operation.startObject().put("name", "$select").put("in", "query").property("schema").startObject().put("type", "string").endObject();
          operation.put("description", "Select structural property").endObject();
          operation.endArray();
          //responses
          operation.property("responses").startObject();
          operation.property("200").startObject();
          operation.put("description", tableName + " response");
          operation.property("content").startObject().property("application/json").startObject();
          operation.property("schema").startObject();
          if (odataVersion <= 2.0) {
            operation.put("type", "object").property("properties").startObject().property("d").startObject();
          }
          operation.put("$ref", schemaRefPrefix + toSchemaName(tableName));
          if (odataVersion <= 2.0) {
            operation.endObject().endObject();
          }
          operation.endObject().endObject().endObject().endObject();
          operation.putValue(defaultResponseKey(), errorResponseJson, false);
          operation.endObject();
          appendExtensions(operation);
          operation.endObject();
        }
        else if (StringUtils.equalsIgnoreCase(methods[i], "delete")) {
          //Delete
          operation.property("delete").startObject();
          operation.put("summary", "Delete " + tableName);
          operation.put("description", "Deletes the specified " + tableName + " object.");
          operation.property("tags").startArray().addValue(tableName).endArray();
          operation.put("operationId", "delete" + tableName);
          operation.property("parameters").startArray();
          operation.appendRaw(params.toString());
          operation.endArray();
          operation.property("responses").startObject();
          operation.property("204").startObject().put("description", tableName + " deleted");
          operation.property("content").startObject().endObject().endObject();
          operation.putValue(defaultResponseKey(), errorResponseJson, false);
          operation.endObject();
          appendExtensions(operation);
          operation.endObject();
        }
        else if (StringUtils.equalsIgnoreCase(methods[i], "put")) {
          //PUT
          operation.property("put").startObject();
          operation.put("summary", "Update " + tableName);
          operation.put("description", "Updates the specified " + tableName + " object.");
          operation.property("tags").startArray().addValue(tableName).endArray();
          operation.put("operationId", "update" + tableName);
          operation.property("parameters").startArray();
          operation.appendRaw(params.toString()).endArray();
          operation.property("requestBody").startObject();
          operation.put("description", "The " + tableName + " entity to update.");
          operation.putValue("required", "true", false);
          operation.property("content").startObject().property("application/json").startObject();
          operation.property("schema").startObject().put("$ref", schemaRefPrefix + toSchemaName(tableName));
          operation.endObject().endObject().endObject().endObject();

          operation.property("responses").startObject();
          // Entity put documents both a 200 response carrying the entity and a 204 response with
          // empty content.
          operation.property("200").startObject();
          operation.put("description", "EntitySet " + tableName);
          operation.property("content").startObject().property("application/json").startObject();
          operation.property("schema").startObject();
          if (odataVersion <= 2.0) {
            operation.put("type", "object").property("properties").startObject().property("d").startObject();
          }
          operation.put("$ref", schemaRefPrefix + toSchemaName(tableName));
          if (odataVersion <= 2.0) {
            operation.endObject().endObject();
          }
          operation.endObject().endObject().endObject().endObject();
          operation.property("204").startObject().put("description", tableName + " updated");
          operation.property("content").startObject().endObject().endObject();
          operation.putValue(defaultResponseKey(), errorResponseJson, false);
          operation.endObject();
          appendExtensions(operation);
          operation.endObject();
        }
      }
      operation.endObject(); //operations
      paths.putValue(urlprefix, operation.toString(), false);
      // For get, a property-value path under the entity path returns one property as plain text,
      // selected by the propertyName path parameter.
      for (int i = 0; i < methods.length; i++) {
        if (StringUtils.equalsIgnoreCase(methods[i], "get")) {
          operation.clear().startObject().property("get").startObject();
          operation.put("summary", "Return specified property value of specified " + tableName);
          operation.put("description", "Returns property value of " + tableName + " object using the specified key and property name.");
          operation.property("tags").startArray().addValue(tableName).endArray();
          operation.put("operationId", "get" + tableName + "Property");
          //parameters
          operation.property("parameters").startArray();
          operation.appendRaw(params.toString());
          operation.startObject().put("name", "propertyName").put("in", "path");
          operation.property("schema").startObject().put("type", "string").endObject();
          operation.put("description", "The property name").putValue("required", "true", false).endObject();
          operation.endArray();
          //responses
          operation.property("responses").startObject().property("200").startObject();
          operation.put("description", "The property value");
          operation.property("content").startObject().property("text/plain; charset=utf-8").startObject();
          operation.property("schema").startObject();
          writeValueSchema(operation, schemaRefPrefix);
          operation.endObject().endObject().endObject().endObject();
          operation.putValue(defaultResponseKey(), errorResponseTextJson, false);
          operation.endObject(); //responses
          appendExtensions(operation);
          operation.endObject(); //Method
          operation.endObject();
          paths.putValue(urlprefix + "/{propertyName}/$value", operation.toString(), false);
        }
      }
    }
  }

}
